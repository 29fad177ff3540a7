// Stand-in for the maker's API framework: the parameters of one API request.
package com.syrolix.simpleAPI.requests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonValue;

/**
 * Ordered multi-valued parameters; a consumed parameter is still present but no longer available.
 */
public class Request {

	private final String baseURI, path;
	private final Map<String, List<String>> parameters = new LinkedHashMap<>();
	private final Set<String> consumed = new HashSet<>();

	public Request(String baseURI, String path, MultivaluedMap<String, String> parameters) {
		this.baseURI = baseURI;
		this.path = path;
		addAll(parameters);
	}

	/**
	 * The request path as sent, relative to the API's root.
	 */
	public String getPath() {
		return path;
	}

	public String getRequestedURI() {
		return baseURI + path;
	}

	public boolean hasParameter(String name) {
		return parameters.containsKey(name);
	}

	public boolean hasAvailableParameter(String name) {
		return hasParameter(name) && !consumed.contains(name);
	}

	public List<String> get(String name) {
		return parameters.getOrDefault(name, List.of());
	}

	public String getFirst(String name) {
		List<String> values = get(name);
		return values.isEmpty() ? null : values.get(0);
	}

	public void add(String name, String value) {
		parameters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	public void addAll(MultivaluedMap<String, String> parameters) {
		parameters.forEach((name, values) -> values.forEach(value -> add(name, value)));
	}

	/**
	 * Adds the members of a JSON object as parameters; an array gives several values.
	 */
	public void addJson(String json) {
		JSON.parse(json).forEach((name, value) -> {
			for (JsonValue v : value.isArray() ? value.getAsArray() : List.of(value)) {
				add(name, v.isString() ? v.getAsString().value() : v.toString());
			}
		});
	}

	public void consume(String name) {
		consumed.add(name);
	}
}
