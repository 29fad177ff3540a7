/*
 * Serves operational catchments by handing list, item, JSON, form and water-bodies requests to the
 * base-class default handlers, while the polygon sub-path returns the stored GeoJSON.
 */
package com.syrolix.cde.webapi;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Endpoint to handle Operational Catchments.
 */
@Path("so/OperationalCatchment")
public class OperationalCatchment extends CDEEndpointsBase {

	@GET 
	public Response handleDefaultList() {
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
	
	@Path("{__op}")
	@GET 
	public Response handleDefaultItem() {
		return defaultResponse();
	}

	@Path("{__op}/water-bodies")
	@GET
	public Response getWaterBodies(@PathParam("__op") String op) {
		return defaultResponse();
	}
	
	@Path("{__op}/polygon")
	@Produces( { "application/vnd.geo+json" } )
	@GET 
	public Response getGeoJson() {
		// Strips "/polygon" from the requested URI, so ".../OperationalCatchment/X/polygon" looks
		// up ".../OperationalCatchment/X", and throws a 404 when no GeoJSON value is found.
		return getPolygon();
	}
}
