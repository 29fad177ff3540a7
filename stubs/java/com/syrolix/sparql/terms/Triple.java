// Stand-in for the maker's SPARQL library: a triple pattern.
package com.syrolix.sparql.terms;

public class Triple {

	private final IsExpr subject, predicate, object;

	public Triple(IsExpr subject, IsExpr predicate, IsExpr object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	@Override
	public String toString() {
		return subject + " " + predicate + " " + object + " .";
	}
}
