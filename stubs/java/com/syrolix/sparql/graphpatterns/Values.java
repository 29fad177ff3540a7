// Stand-in for the maker's SPARQL library: a VALUES block.
package com.syrolix.sparql.graphpatterns;

import com.syrolix.sparql.terms.IsExpr;
import com.syrolix.sparql.terms.Var;

import java.util.List;
import java.util.stream.Collectors;

public class Values implements GraphPattern {

	private final List<Var> vars;
	private final List<IsExpr> values;

	public Values(List<Var> vars, List<IsExpr> values) {
		this.vars = vars;
		this.values = values;
	}

	/**
	 * One value a row, so for a single variable.
	 */
	@Override
	public String toString() {
		return "VALUES " + vars.get(0) + " { " + values.stream().map(Object::toString).collect(Collectors.joining(" ")) + " }";
	}
}
