/*
 * Turns water body filter parameters into SPARQL patterns on the list query. process collects
 * patterns for the polygon, each catchment value and the water body set, in that order, consuming
 * each parameter it reads, then injects them with a link from ?id to ?waterBody. When no parameter
 * matched, the builder is returned unchanged.
 */
package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.endpoints.EndpointSpec;
import com.syrolix.simpleAPI.query.ListQueryBuilder;
import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.requests.RequestProcessor;
import com.syrolix.sparql.graphpatterns.Basic;
import com.syrolix.sparql.graphpatterns.GraphPattern;
import com.syrolix.sparql.graphpatterns.Union;
import com.syrolix.sparql.graphpatterns.Values;
import com.syrolix.sparql.terms.IsExpr;
import com.syrolix.sparql.terms.Text;
import com.syrolix.sparql.terms.Triple;
import com.syrolix.sparql.terms.URI;
import com.syrolix.sparql.terms.Var;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Request processor for the waterbody end point which allows complex filtering using catchments etc.
 */
public class WaterBodyRequestProcessor implements RequestProcessor {

	public static final String OPERATIONAL_CATCHMENT = "OperationalCatchment";
	public static final String MANAGEMENT_CATCHMENT = "ManagementCatchment";
	public static final String POLYGON = "polygon";
	public static final String WITH_POLYGON = "_with_geometry";
	public static final String WATER_BODY = "waterBody";
	public static final String BASE_URI = "http://environment.data.gov.uk/catchment-planning/so/";
	public static final String UK_WFD = "http://environment.data.gov.uk/catchment-planning/def/water-framework-directive/";
	
	@Override
	public ListQueryBuilder process(Request request, ListQueryBuilder builder, EndpointSpec spec) {
		List<GraphPattern> patterns = new ArrayList<>();
		checkPolygonFilter(request, patterns);
		checkCatchmentFilter(OPERATIONAL_CATCHMENT, request, patterns);
		checkCatchmentFilter(MANAGEMENT_CATCHMENT, request, patterns);
		checkWaterBodyFilter(request, patterns);
		// Several patterns are joined with Union, so they add alternatives rather than narrowing
		// each other: a polygon plus inOperationalCatchment=A gives two branches, while a lone
		// inManagementCatchment=B is injected on its own.
		if ( ! patterns.isEmpty() ) {
			GraphPattern pattern;
			if ( patterns.size() == 1 ) {
				pattern = patterns.get(0);
			} else {
				pattern = new Union(patterns.toArray(new GraphPattern[patterns.size()]));
			}
			// The builder must be a SparqlQueryBuilder or the cast fails; each inject returns the
			// builder carried forward.
			SparqlQueryBuilder sqb = (SparqlQueryBuilder) builder;
			// Links each result ?id to ?waterBody through UK_WFD + "waterBody", which the injected
			// pattern then restricts.
			sqb = sqb.inject(new Basic(new Triple(new Var("id"), new URI(UK_WFD+WATER_BODY), new Var("waterBody"))));
			sqb = sqb.inject(pattern);
			return sqb;
		}
		return builder;
	}

	protected boolean checkPolygonFilter(Request request, List<GraphPattern> patterns) {
		if ( request.hasAvailableParameter(POLYGON) ) {
			String polygon = request.getFirst(POLYGON);
			// Same polygon lookup as in WaterBody, but the IRI is bound to ?waterBody instead of
			// being mapped to a current version.
			String query = String.format("?_uri pg:PG_Select ('findWaterBody' '%s') . BIND(IRI(?_uri) AS ?waterBody)", CDEEndpointsBase.escapeLiteral(polygon));
			patterns.add(new Basic(new Text(query)));
			request.consume(POLYGON);
			return true;
		}
		return false;
	}
	
	protected void checkCatchmentFilter(String catchmentType, Request request, List<GraphPattern> patterns) {
		String param = "in" + catchmentType;
		if ( request.hasAvailableParameter(param) ) {
			for (String catchment : request.get(param) ) {
				// For catchmentType "OperationalCatchment" and value "A" this gives "?waterBody
				// <...water-framework-directive/inOperationalCatchment>
				// <...so/OperationalCatchment/A>"; every value adds its own pattern.
				URI catchmentURI = new URI(BASE_URI + catchmentType + "/" + CDEEndpointsBase.escapeIRIPart(catchment));
				patterns.add(new Basic(new Triple(new Var("waterBody"), new URI(UK_WFD + param), catchmentURI)));
			}
			request.consume(param);
		}
	}

	protected void checkWaterBodyFilter(Request request, List<GraphPattern> patterns) {
		if ( request.hasAvailableParameter(WATER_BODY) ) {
			List<IsExpr> waterBodies = new ArrayList<>();
			for (String wb : request.get(WATER_BODY) ) {
				waterBodies.add(new URI(BASE_URI + "WaterBody/" + CDEEndpointsBase.escapeIRIPart(wb)));
			}
			// One VALUES block holds all listed water bodies, so repeated waterBody parameters
			// share a single pattern.
			patterns.add(new Values(Collections.singletonList(new Var(WATER_BODY)), waterBodies));
			request.consume(WATER_BODY);
		}
	}

}
