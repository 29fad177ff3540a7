// Stand-in for the maker's API framework: adapts a list query to a request.
package com.syrolix.simpleAPI.requests;

import com.syrolix.simpleAPI.endpoints.EndpointSpec;
import com.syrolix.simpleAPI.query.ListQueryBuilder;

public interface RequestProcessor {

	ListQueryBuilder process(Request request, ListQueryBuilder builder, EndpointSpec spec);
}
