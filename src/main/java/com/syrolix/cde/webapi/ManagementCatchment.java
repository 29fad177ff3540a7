/*
 * Serves management catchments: list and item requests and JSON or form POSTs go to the base-class
 * default handlers, while the water-bodies, operational-catchments and polygon sub-paths build
 * named calls with extra filters.
 */
package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.requests.Call;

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
 * Endpoint to handle ManagementCatchments
 */
@Path("so/ManagementCatchment")
public class ManagementCatchment extends CDEEndpointsBase {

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
		Call call = getCall("water-bodies");
		// Walks back from the catchment along inManagementCatchment, then back along
		// inOperationalCatchment to water bodies, keeping each one's current version as ?id; the
		// id is percent-encoded first, so "a b" becomes "a%20b".
		inject(call, String.format("<http://environment.data.gov.uk/catchment-planning/so/ManagementCatchment/%s> " +
				"^uk-wfd:inManagementCatchment/^uk-wfd:inOperationalCatchment/version:currentVersion ?id.", escapeIRIPart(op)));
		return respondWith(call.getResults());
	}
	
	@Path("{__op}/operational-catchments")
	@GET 
	public Response getOperationalCatchments(@PathParam("__op") String op) {
		Call call = getCall("operational-catchments");
		// The path id goes in as the inManagementCatchment request parameter rather than as an
		// injected pattern.
		call.getRequest().add("inManagementCatchment", op);
		return respondWith(call.getResults());
	}
	
	@Path("{__op}/polygon")
	@Produces( { "application/vnd.geo+json" } )
	@GET 
	public Response getGeoJson() {
		return getPolygon();
	}
}
