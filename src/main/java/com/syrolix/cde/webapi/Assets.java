package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Endpoint to handle the files in the assets directory.
 */
@Path("assets")
public class Assets extends EndpointsBase {

	/**
	 * Every GET beneath assets, at any depth, ends here in a 404; the greedy regex lets one method
	 * claim all of those paths.
	 */
	@Path("{__path:.*}")
	@GET
	public Response getAsset() {
		throw new NotFoundException();
	}
}
