package com.syrolix.cde.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.results.ResultStream;
import com.syrolix.simpleAPI.results.TreeResult;
import com.syrolix.simpleAPI.webapi.EndpointsBase;

import java.util.Collection;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.jena.rdf.model.Literal;

/**
 * Extended base class used to add some extra catchment specific support.
 */
public class CDEEndpointsBase extends EndpointsBase {

	/**
	 * Get the polygon spatial filter associated with a catchment
	 * @param extension the extension to trigger this request
	 * @param replacement the text to insert in place of the extension in the requested URI
	 */
	public Response getPolygon(String extension, String replacement) {
		// Looks up the query spec named "polygon"; the item URI comes from the request path below,
		// not from a query parameter.
		Call call = getCall("polygon");
		Request request = call.getRequest();
		// replace() rewrites every occurrence, not only the tail. For example,
		// ".../WaterBody/X/polygon" with ("/polygon", "") becomes ".../WaterBody/X".
		request.add("u", request.getRequestedURI().replace(extension, replacement));
		// Marks u as consumed, as the other filters do once they have applied a parameter.
		request.consume("u");
		ResultStream results = (ResultStream)call.getResults();
		// Only the first row and its first geojson value are used; no row or no value gives a 404.
		if (results.hasNext()) {
			TreeResult result = (TreeResult)results.next();
			Collection<Object> polygons = result.getValues("geojson");
			if (!polygons.isEmpty()) {
				Literal polygon = (Literal)polygons.iterator().next();
				return Response.ok(polygon.getLexicalForm()).build();
			}
		}
		throw new NotFoundException();
	}
	
	/**
	 * Return the polygon for the catchment or throw a 404
	 */
	public Response getPolygon() {
		return getPolygon("/polygon", "");
	}

	/**
	 * Form handler using the default call.
	 */
	public Response handleForm(MultivaluedMap<String, String> formParams) {
		// Form fields are merged into the default call's request before the query runs, so they
		// act like query parameters.
		Call call = getCall();
		call.getRequest().addAll(formParams);
		return respondWith(call.getResults());
	}

	/**
	 * Percent-encode the characters that may not appear inside a SPARQL IRI reference.
	 */
	protected static String escapeIRIPart(String part) {
		if (part == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : part.toCharArray()) {
			// Only space, control characters and the listed delimiters are encoded. All of them
			// are below 0x80, so "%02X" always gives two digits: space becomes "%20" and '<'
			// becomes "%3C".
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escape text for use inside a single-quoted SPARQL string literal.
	 */
	protected static String escapeLiteral(String text) {
		if (text == null) {
			return null;
		}
		// Backslash is doubled first so the backslashes added for quotes and newlines are not
		// doubled again. For example, a'b becomes a\'b.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
