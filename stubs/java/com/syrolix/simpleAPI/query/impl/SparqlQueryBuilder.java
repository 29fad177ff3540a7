// Stand-in for the maker's API framework: an immutable SPARQL SELECT builder.
package com.syrolix.simpleAPI.query.impl;

import com.syrolix.simpleAPI.query.ListQueryBuilder;
import com.syrolix.sparql.graphpatterns.GraphPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives SELECT * WHERE { injected... body extensions... } ORDER BY ?id.
 */
public class SparqlQueryBuilder implements ListQueryBuilder {

	private final List<GraphPattern> injected, extensions;

	public SparqlQueryBuilder() {
		this(List.of(), List.of());
	}

	private SparqlQueryBuilder(List<GraphPattern> injected, List<GraphPattern> extensions) {
		this.injected = injected;
		this.extensions = extensions;
	}

	/**
	 * A copy with the pattern before everything already there.
	 */
	public SparqlQueryBuilder inject(GraphPattern pattern) {
		List<GraphPattern> patterns = new ArrayList<>(injected);
		patterns.add(0, pattern);
		return new SparqlQueryBuilder(patterns, extensions);
	}

	/**
	 * A copy with the pattern after the body and the earlier extensions.
	 */
	public SparqlQueryBuilder extendQuery(GraphPattern pattern) {
		List<GraphPattern> patterns = new ArrayList<>(extensions);
		patterns.add(pattern);
		return new SparqlQueryBuilder(injected, patterns);
	}

	@Override
	public String toQuery(String body) {
		StringBuilder sb = new StringBuilder("SELECT * WHERE {\n");
		injected.forEach(p -> sb.append(p).append('\n'));
		sb.append(body).append('\n');
		extensions.forEach(p -> sb.append(p).append('\n'));
		return sb.append("} ORDER BY ?id").toString();
	}
}
