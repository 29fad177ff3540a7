// Stand-in for the maker's SPARQL library: a UNION of graph patterns.
package com.syrolix.sparql.graphpatterns;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Union implements GraphPattern {

	private final GraphPattern[] patterns;

	public Union(GraphPattern... patterns) {
		this.patterns = patterns;
	}

	@Override
	public String toString() {
		return Arrays.stream(patterns).map(p -> "{ " + p + " }").collect(Collectors.joining(" UNION "));
	}
}
