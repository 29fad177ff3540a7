// Stand-in for the maker's API framework: the rows of one ?id, by variable.
package com.syrolix.simpleAPI.results;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.jena.rdf.model.RDFNode;

public class TreeResult implements Result {

	private final RDFNode id;
	private final Map<String, Collection<Object>> values = new LinkedHashMap<>();

	public TreeResult(RDFNode id) {
		this.id = id;
	}

	public RDFNode getId() {
		return id;
	}

	public void add(String name, RDFNode value) {
		values.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(value);
	}

	/**
	 * The distinct values of the variable, as Jena RDFNodes.
	 */
	public Collection<Object> getValues(String name) {
		return values.getOrDefault(name, List.of());
	}

	public Map<String, Collection<Object>> getValues() {
		return values;
	}
}
