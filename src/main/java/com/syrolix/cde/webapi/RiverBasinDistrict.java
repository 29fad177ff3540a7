/*
 * Serves river basin districts: list and item requests and JSON or form POSTs fall through to the
 * base-class defaults, while sub-paths return the district's water bodies, management catchments,
 * operational catchments and boundary GeoJSON.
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
 * Endpoint to handle the generic list and item access.
 */
@Path("so/RiverBasinDistrict")
public class RiverBasinDistrict extends CDEEndpointsBase {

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
		// Goes from the district back along inRiverBasinDistrict, then back along
		// inOperationalCatchment, keeping each water body's current version as ?id; the id is
		// percent-encoded before it sits inside the IRI brackets.
		inject(call, String.format("<http://environment.data.gov.uk/catchment-planning/so/RiverBasinDistrict/%s> " +
				"^uk-wfd:inRiverBasinDistrict/^uk-wfd:inOperationalCatchment/version:currentVersion ?id.", escapeIRIPart(op)));
		return respondWith(call.getResults());
	}
	
	@Path("{__op}/management-catchments")
	@GET 
	public Response getManagementCatchments(@PathParam("__op") String op) {
		Call call = getCall("management-catchments");
		// The management and operational catchment sub-paths differ only in the call name; both
		// pass the raw path id as the inRiverBasinDistrict request parameter.
		call.getRequest().add("inRiverBasinDistrict",  op);
		return respondWith(call.getResults());
	}
	
	@Path("{__op}/operational-catchments")
	@GET 
	public Response getOperationalCatchments(@PathParam("__op") String op) {
		Call call = getCall("operational-catchments");
		call.getRequest().add("inRiverBasinDistrict",  op);
		return respondWith(call.getResults());
	}
	
	@Path("{__id}/polygon")
	@Produces( { "application/vnd.geo+json" } )
	@GET 
	public Response getGeoJson() {
		// "/polygon" is removed from the requested URI to get the district URI whose GeoJSON value
		// is returned, or a 404 is thrown.
		return getPolygon();
	}
}
