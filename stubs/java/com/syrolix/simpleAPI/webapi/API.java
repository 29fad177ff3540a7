// Stand-in for the maker's API framework: the configuration of api.yaml
// and its SPARQL source. The SPARQL server is stood in for by Jena ARQ over an in-memory model.
package com.syrolix.simpleAPI.webapi;

import com.syrolix.simpleAPI.endpoints.EndpointSpec;
import com.syrolix.simpleAPI.query.impl.PGSelect;
import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.results.Result;
import com.syrolix.simpleAPI.results.TreeResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.UriInfo;

import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.riot.RDFDataMgr;
import org.yaml.snakeyaml.Yaml;

public class API {

	private static API api;

	private final String baseURI, prologue;
	private final Map<String, EndpointSpec> specs = new LinkedHashMap<>();
	private final Model model;

	/**
	 * The API of api.yaml, loaded once.
	 */
	public static synchronized API get() {
		if (api == null) {
			api = new API();
		}
		return api;
	}

	@SuppressWarnings("unchecked")
	private API() {
		Map<String, Object> config = new Yaml().load(API.class.getResourceAsStream("/api.yaml"));
		baseURI = (String) config.get("baseURI");
		Map<String, String> prefixes = (Map<String, String>) config.get("prefixes");
		StringBuilder sb = new StringBuilder("BASE <" + baseURI + ">\n");
		prefixes.forEach((prefix, namespace) -> sb.append("PREFIX " + prefix + ": <" + namespace + ">\n"));
		prologue = sb.toString();
		((Map<String, Map<String, Object>>) config.get("endpoints")).forEach((name, spec) -> specs.put(name, new EndpointSpec(spec)));
		model = RDFDataMgr.loadModel((String) config.get("source"));
		PGSelect.register(prefixes);
	}

	/**
	 * The request made of the URI's path and query parameters.
	 */
	public Request getRequest(UriInfo uriInfo) {
		return new Request(baseURI, uriInfo.getPath(false), uriInfo.getQueryParameters());
	}

	/**
	 * The named spec's call on a request made of the URI and the members of a JSON body.
	 */
	public Call getCall(String name, UriInfo uriInfo, HttpServletRequest httprequest, String json) {
		Request request = getRequest(uriInfo);
		request.addJson(json);
		return getCall(name, request);
	}

	public Call getCall(String name, Request request) {
		EndpointSpec spec = specs.get(name);
		if (spec == null) {
			throw new IllegalArgumentException("No endpoint spec " + name);
		}
		return new Call(this, spec, request);
	}

	/**
	 * The call of the spec whose url matches the request path, else 404.
	 */
	public Call getCall(Request request) {
		EndpointSpec spec = specs.values().stream().filter(s -> s.match(request.getPath()) != null)
				.findFirst().orElseThrow(NotFoundException::new);
		return new Call(this, spec, request);
	}

	/**
	 * Runs the query and groups its rows by ?id, leaving out the variables that start with _.
	 */
	public List<Result> select(String query) {
		Map<RDFNode, TreeResult> results = new LinkedHashMap<>();
		try (QueryExecution execution = QueryExecutionFactory.create(prologue + query, model)) {
			ResultSet rows = execution.execSelect();
			while (rows.hasNext()) {
				QuerySolution row = rows.next();
				TreeResult result = results.computeIfAbsent(row.get("id"), TreeResult::new);
				for (String name : rows.getResultVars()) {
					if (!name.startsWith("_") && !name.equals("id") && row.contains(name)) {
						result.add(name, row.get(name));
					}
				}
			}
		}
		return new ArrayList<>(results.values());
	}
}
