// Stand-in for the maker's SPARQL library: SPARQL text used as it is.
package com.syrolix.sparql.terms;

public class Text {

	private final String text;

	public Text(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
