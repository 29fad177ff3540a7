// Stand-in for the maker's SPARQL library: an IRI term.
package com.syrolix.sparql.terms;

public class URI implements IsExpr {

	private final String uri;

	public URI(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "<" + uri + ">";
	}
}
