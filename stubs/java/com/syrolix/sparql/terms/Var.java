// Stand-in for the maker's SPARQL library: a variable term.
package com.syrolix.sparql.terms;

public class Var implements IsExpr {

	private final String name;

	public Var(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "?" + name;
	}
}
