/*
 * Serves water bodies, building every list response from the "water-bodies" call through
 * processListCall, which turns polygon, geometry and catchment parameters into query patterns and
 * consumes them before the call runs. GeoJSON variants first add a "_with_geometry" flag so the
 * query also fetches each body's geometry. Items use the default response unless geometry is asked
 * for, in which case the list call is reused for the one id.
 */
package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.results.Result;
import com.syrolix.simpleAPI.results.ResultStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

@Path("/so/WaterBody")
public class WaterBody extends CDEEndpointsBase {

    @Produces("application/geo+json")
    @GET
    public Response handleGeojsonList() {
        // Chosen over handleDefaultList when the client accepts application/geo+json; the flag is
        // set on the current request before the list call is built.
        injectWithGeometryRequest();
        return handleDefaultList();
    }

    protected void injectWithGeometryRequest() {
        injectWithGeometryRequest(getRequest());
    }

    protected void injectWithGeometryRequest(Request request) {
        // Added only when absent, so a value the client sent is kept; the empty string just marks
        // the flag.
        if (!request.hasParameter("_with_geometry")) {
            request.add("_with_geometry", "");
        }
    }

    @GET
    public Response handleDefaultList() {
        Call call = getCall("water-bodies");
        return processListCall(call);
    }

    @POST
    @Consumes({"application/json"})
    public Response handleDefaultJson(String json) {
        // Unlike getCall(name), this builds the call with the URI info, the HTTP request and the
        // JSON body.
        Call call = getAPI().getCall("water-bodies", uriInfo, httprequest, json);
        return processListCall(call);
    }

    @POST
    @Consumes({"application/json"})
    @Produces({"application/geo+json"})
    public Response handleDefaultJsonAsGeoJson(String json) {
        Call call = getAPI().getCall("water-bodies", uriInfo, httprequest, json);
        injectWithGeometryRequest(call.getRequest());
        return processListCall(call);
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response handleDefaultForm(MultivaluedMap<String, String> formParams) {
        Call call = getCall("water-bodies");
        call.getRequest().addAll(formParams);
        return processListCall(call);
    }

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces("application/geo+json")
    public Response handleDefaultFormAsGeoJson(MultivaluedMap<String, String> formParams) {
        Call call = getCall("water-bodies");
        call.getRequest().addAll(formParams);
        injectWithGeometryRequest(call.getRequest());
        return processListCall(call);
    }

    private Response processListCall(Call call) {
        // Order: polygon filter, geometry extension, then management and river basin district
        // filters; each step acts only when its parameter is present, so a request with none of
        // them runs the call unchanged.
        checkPolygonFilter(call);
        checkWithPolygonFilter(call);
        catchmentFilter(call, "ManagementCatchment");
        catchmentFilter(call, "RiverBasinDistrict");
        return respondWith(call.getResults());
    }

    private void catchmentFilter(Call call, String type) {
        Request request = call.getRequest();
        // For type "RiverBasinDistrict" and id "X" this checks "inRiverBasinDistrict" and injects
        // "<.../so/RiverBasinDistrict/X>
        // ^uk-wfd:inRiverBasinDistrict/^uk-wfd:inOperationalCatchment/version:currentVersion
        // ?id."; only the first value is used.
        String param = "in" + type;
        if (request.hasAvailableParameter(param)) {
            String id = request.getFirst(param);
            inject(call, String.format("<http://environment.data.gov.uk/catchment-planning/so/%s/%s> " +
                    "^uk-wfd:in%s/^uk-wfd:inOperationalCatchment/version:currentVersion ?id.", type, escapeIRIPart(id), type));
            request.consume(param);
        }
    }

    protected void checkPolygonFilter(Call call) {
        Request request = call.getRequest();
        if (request.hasAvailableParameter("polygon")) {
            String polygon = request.getFirst("polygon");
            // The polygon sits inside a single-quoted literal, so escapeLiteral turns ' into \'
            // and \ into \\; the URI strings from findWaterBody become IRIs whose current versions
            // are bound to ?id.
            String query = String.format("?_uri pg:PG_Select ('findWaterBody' '%s') . " +
                "BIND( IRI(?_uri) as ?_wb) " +
                "?_wb version:currentVersion ?id .", escapeLiteral(polygon));
            inject(call, query);
            request.consume("polygon");
        }
    }

    protected void checkWithPolygonFilter(Call call) {
        Request request = call.getRequest();
        if ( request.hasAvailableParameter("_with_geometry")) {
            // This extends the query rather than restricting it: the string form of ?isVersionOf
            // is passed to getGeoJson and the output bound to ?geometry.
            String query = "BIND(str(?isVersionOf) AS ?__wb_uri) . ?geometry pg:PG_Select ('getGeoJson' ?__wb_uri) .";
            extendQuery(call, query);
            request.consume("_with_geometry");
        }
    }

    @Produces("application/geo+json")
    @Path("{__id}")
    @GET
    public Response handleDefaultGeojsonItem(@PathParam("__id") String id) {
        injectWithGeometryRequest();
        return handleItemWithGeometry(id);
    }

    @Path("{__id}")
    @GET
    public Response handleDefaultItem(@PathParam("__id") String id) {
        Request request = getRequest();
        if ( request.hasAvailableParameter("_with_geometry")) {
            return handleItemWithGeometry(id);
        }
        return defaultResponse();
    }

    protected Response handleItemWithGeometry(String id) {
        // Reuses the list call for one item: the path id becomes the waterBody parameter and _view
        // defaults to "full"; only the geometry extension is applied, and the first result is
        // returned or a 404 thrown.
        Call masquerade = getCall("water-bodies");
        Request request = masquerade.getRequest();
        request.add("waterBody", id);
        if ( ! request.hasParameter("_view")) {
            request.add("_view", "full");
        }
        checkWithPolygonFilter(masquerade);
        ResultStream results = (ResultStream) masquerade.getResults();
        if (results.hasNext()) {
            Result result = results.iterator().next();
            return respondWith(result);
        }
        throw new NotFoundException();
    }

	@Path("{__id}/polygon")
	@Produces( { "application/geo+json" } )
	@GET 
	public Response getPolygonGeojson() {
		return getPolygon("/polygon", "");
	}
	
	@Path("{__id}/boundary")
	@Produces( { "application/geo+json" } )
	@GET 
	public Response getBoundaryGeojson() {
		return getPolygon("/boundary", "");
	}
	
	@Path("{__id}/river_line")
	@Produces( { "application/geo+json" } )
	@GET 
	public Response getRiverLineGeojson() {
		// Both spellings reach the same URI: ".../WaterBody/X/river_line" is rewritten to
		// ".../WaterBody/X/river-line", and the hyphenated path keeps its suffix.
		return getPolygon("/river_line", "/river-line");
	}
	
	@Path("{__id}/river-line")
	@Produces( { "application/geo+json" } )
	@GET 
	public Response getRiverlineGeojson() {
		return getPolygon("/river-line", "/river-line");
	}
	
	@Path("{__id}/upstream")
	@GET 
	public Response getUpstream(@PathParam("__id") String waterbody) {
		Call call = getCall("waterbody-upstream");
		String filter = "<http://environment.data.gov.uk/catchment-planning/so/WaterBody/%s> " +
				"version:currentVersion/uk-wfd:immediateUpStream ?id. ";
		// The id is percent-encoded inside the IRI brackets, and the immediateUpStream link from
		// the current version gives the neighbours bound to ?id.
		inject(call, String.format(filter, escapeIRIPart(waterbody)));
		return respondWith(call.getResults());
	}
	
	@Path("{__id}/downstream")
	@GET 
	public Response getDownstream(@PathParam("__id") String waterbody) {
		// Uses the same "waterbody-upstream" call as getUpstream; only the link followed,
		// immediateDownStream, differs.
		Call call = getCall("waterbody-upstream");
		String filter = "<http://environment.data.gov.uk/catchment-planning/so/WaterBody/%s> " +
				"version:currentVersion/uk-wfd:immediateDownStream ?id. ";
		inject(call, String.format(filter, escapeIRIPart(waterbody)));
		return respondWith(call.getResults());
	}

	@Path("{__id}/{__version}")
	@GET
	public Response handleDefaultItemVersion() {
		// These routes take two to seven path segments under the id and all return the default
		// response.
		return defaultResponse();
	}

	@Path("{__id}/{__version}/{__geom}")
	@GET
	public Response handleDefaultItemVersion2() {
		return defaultResponse();
	}

	@Path("{__id}/{__version}/{__geom}/{__prop}")
	@GET
	public Response handleDefaultItemVersion3() {
		return defaultResponse();
	}

	@Path("{__id}/{__a}/{__b}/{__c}/{__d}")
	@GET
	public Response handleDefaultItemVersion4() {
		return defaultResponse();
	}

	@Path("{__id}/{__a}/{__b}/{__c}/{__d}/{__e}")
	@GET
	public Response handleDefaultItemVersion5() {
		return defaultResponse();
	}

	@Path("{__id}/{__a}/{__b}/{__c}/{__d}/{__e}/{__f}")
	@GET
	public Response handleDefaultItemVersion6() {
		return defaultResponse();
	}

}
