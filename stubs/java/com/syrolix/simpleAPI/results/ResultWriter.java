// Stand-in for the maker's API framework: renders results as JSON.
package com.syrolix.simpleAPI.results;

import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonArray;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonString;
import org.apache.jena.atlas.json.JsonValue;
import org.apache.jena.rdf.model.RDFNode;

/**
 * A list is {"items":[...]}, an item an object.
 */
@Provider
@Produces("application/json")
public class ResultWriter implements MessageBodyWriter<Object> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return Result.class.isAssignableFrom(type) || ResultStream.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(Object results, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream out) {
		JsonValue json;
		if (results instanceof ResultStream) {
			JsonArray items = new JsonArray();
			((ResultStream) results).forEach(result -> items.add(toJson((TreeResult) result)));
			JsonObject list = new JsonObject();
			list.put("items", items);
			json = list;
		} else {
			json = toJson((TreeResult) results);
		}
		JSON.write(out, json);
	}

	private static JsonObject toJson(TreeResult result) {
		JsonObject item = new JsonObject();
		item.put("@id", text(result.getId()));
		for (var entry : result.getValues().entrySet()) {
			JsonArray values = new JsonArray();
			entry.getValue().forEach(value -> values.add(new JsonString(text((RDFNode) value))));
			item.put(entry.getKey(), values.size() == 1 ? values.get(0) : values);
		}
		return item;
	}

	private static String text(RDFNode node) {
		return node.isLiteral() ? node.asLiteral().getLexicalForm() : node.toString();
	}
}
