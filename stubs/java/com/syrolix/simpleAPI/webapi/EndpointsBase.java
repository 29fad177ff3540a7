// Stand-in for the maker's API framework: the base of the resource classes.
package com.syrolix.simpleAPI.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.sparql.graphpatterns.Basic;
import com.syrolix.sparql.graphpatterns.GraphPattern;
import com.syrolix.sparql.terms.Text;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class EndpointsBase {

	@Context
	protected UriInfo uriInfo;

	@Context
	protected HttpServletRequest httprequest;

	/**
	 * This request's parameters, shared by every call that getCall makes.
	 */
	protected Request request;

	public API getAPI() {
		return API.get();
	}

	public Request getRequest() {
		if (request == null) {
			request = getAPI().getRequest(uriInfo);
		}
		return request;
	}

	public Call getCall(String name) {
		return getAPI().getCall(name, getRequest());
	}

	/**
	 * The call of the spec whose url matches the request path, else 404.
	 */
	public Call getCall() {
		return getAPI().getCall(getRequest());
	}

	public Response defaultResponse() {
		return respondWith(getCall().getResults());
	}

	/**
	 * The default call with the JSON object's members added as parameters.
	 */
	public Response defaultResponse(String json) {
		Call call = getCall();
		call.getRequest().addJson(json);
		return respondWith(call.getResults());
	}

	public Response respondWith(Object results) {
		return Response.ok(results).build();
	}

	public void inject(Call call, String pattern) {
		inject(call, new Basic(new Text(pattern)));
	}

	public void inject(Call call, GraphPattern pattern) {
		call.inject(pattern);
	}

	public void filter(Call call, String pattern) {
		extendQuery(call, pattern);
	}

	public void extendQuery(Call call, String pattern) {
		call.extendQuery(new Basic(new Text(pattern)));
	}
}
