// Stand-in for the maker's API framework: builds a list query.
package com.syrolix.simpleAPI.query;

public interface ListQueryBuilder {

	/**
	 * The query text around the given group body.
	 */
	String toQuery(String body);
}
