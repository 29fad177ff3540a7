/*
 * Lists protected areas, optionally narrowed to those linked to given water bodies, and serves
 * single items through the default response.
 */
package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.sparql.graphpatterns.Values;
import com.syrolix.sparql.terms.IsExpr;
import com.syrolix.sparql.terms.URI;
import com.syrolix.sparql.terms.Var;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("id/protected-area")
public class ProtectedAreas extends CDEEndpointsBase {

	@GET 
	public Response handleList() {
		Call call = getCall("protected-areas");
		if ( request.hasAvailableParameter("waterBody") ) {
			List<IsExpr> waterBodies = new ArrayList<>();
			for (String wb : request.get("waterBody") ) {
				waterBodies.add(new URI("http://environment.data.gov.uk/catchment-planning/so/WaterBody/" + escapeIRIPart(wb)));
			}
			// Each waterBody value becomes one escaped water body IRI in a VALUES block, so
			// "waterBody=A&waterBody=B" binds ?waterBody to two IRIs, and the filter then reaches
			// areas through their current versions.
			inject(call, new Values(Collections.singletonList(new Var("waterBody")), waterBodies));
			filter(call, "?waterBody version:currentVersion/pa:protectedArea ?id.");
			request.consume("waterBody");
		}
		return respondWith(call.getResults());
	}
	
	@Path("{__id}")
	@GET 
	public Response handleDefaultItem() {
		return defaultResponse();
	}

}
