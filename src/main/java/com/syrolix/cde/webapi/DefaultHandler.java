/*
 * Catch-all resource: its regex template matches any path not claimed by a more specific resource,
 * sending GET and JSON POSTs to the default response and form POSTs to the shared form handler.
 */
package com.syrolix.cde.webapi;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

@Path("/{__path:.*}")
public class DefaultHandler extends CDEEndpointsBase {

	@GET 
	public Response handleDefault() {
		return defaultResponse();
	}
	
	@POST
	@Consumes( { "application/json" } )
	public Response handleDefaultJson(String json) {
		return defaultResponse(json);
	}
	
	@POST
	@Consumes( { MediaType.APPLICATION_FORM_URLENCODED } )
	public Response handleDefaultForm(MultivaluedMap<String, String> formParams) {
		return handleForm(formParams);
	}
}
