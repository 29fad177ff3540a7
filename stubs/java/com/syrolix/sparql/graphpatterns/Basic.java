// Stand-in for the maker's SPARQL library: a basic graph pattern.
package com.syrolix.sparql.graphpatterns;

import com.syrolix.sparql.terms.Text;
import com.syrolix.sparql.terms.Triple;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Basic implements GraphPattern {

	private final List<Object> parts;

	public Basic(Triple... triples) {
		this.parts = Arrays.asList((Object[]) triples);
	}

	public Basic(Text text) {
		this.parts = List.of(text);
	}

	@Override
	public String toString() {
		return parts.stream().map(Object::toString).collect(Collectors.joining(" "));
	}
}
