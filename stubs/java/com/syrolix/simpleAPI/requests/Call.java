// Stand-in for the maker's API framework: one endpoint spec applied to a request.
package com.syrolix.simpleAPI.requests;

import com.syrolix.simpleAPI.endpoints.EndpointSpec;
import com.syrolix.simpleAPI.query.ListQueryBuilder;
import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;
import com.syrolix.simpleAPI.results.Result;
import com.syrolix.simpleAPI.results.ResultStream;
import com.syrolix.simpleAPI.webapi.API;
import com.syrolix.sparql.graphpatterns.Basic;
import com.syrolix.sparql.graphpatterns.GraphPattern;
import com.syrolix.sparql.graphpatterns.Values;
import com.syrolix.sparql.terms.Text;
import com.syrolix.sparql.terms.URI;
import com.syrolix.sparql.terms.Var;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.NotFoundException;

public class Call {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	private final API api;
	private final EndpointSpec spec;
	private final Request request;
	private final Map<String, String> vars;
	private SparqlQueryBuilder query = new SparqlQueryBuilder();

	public Call(API api, EndpointSpec spec, Request request) {
		this.api = api;
		this.spec = spec;
		this.request = request;
		this.vars = Objects.requireNonNullElse(spec.match(request.getPath()), Map.of());
		if (spec.isItem()) {
			inject(new Values(List.of(new Var("id")), List.of(new URI(encode(request.getRequestedURI())))));
		}
	}

	public Request getRequest() {
		return request;
	}

	public void inject(GraphPattern pattern) {
		query = query.inject(pattern);
	}

	public void extendQuery(GraphPattern pattern) {
		query = query.extendQuery(pattern);
	}

	/**
	 * Runs the query: a ResultStream for a list spec, the one Result for an item spec, else 404.
	 */
	public Object getResults() {
		spec.getFilters().forEach((name, filter) -> {
			if (request.hasAvailableParameter(name)) {
				extendQuery(new Basic(new Text(substitute(filter))));
				request.consume(name);
			}
		});
		ListQueryBuilder builder = query;
		if (!spec.isItem() && spec.getProcessor() != null) {
			builder = spec.getProcessor().process(request, builder, spec);
		}
		List<Result> results = api.select(builder.toQuery(substitute(spec.getQuery(request.getFirst("_view")))));
		if (!spec.isItem()) {
			return new ResultStream(results);
		}
		if (results.isEmpty()) {
			throw new NotFoundException();
		}
		return results.get(0);
	}

	/**
	 * Replaces each {name} by the url template variable or request parameter of that name.
	 */
	private String substitute(String text) {
		return PLACEHOLDER.matcher(text).replaceAll(m -> {
			String value = vars.containsKey(m.group(1)) ? vars.get(m.group(1)) : request.getFirst(m.group(1));
			return Matcher.quoteReplacement(value == null ? m.group() : encode(value));
		});
	}

	/**
	 * Percent-encodes what could end an IRI or a quoted string.
	 */
	private static String encode(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			sb.append(c <= 0x20 || c == 0x7F || "<>\"'{}|^`\\".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
		}
		return sb.toString();
	}
}
