// Stand-in for the maker's API framework: renders results as JSON and GeoJSON.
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
import org.apache.jena.atlas.json.JsonNull;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonString;
import org.apache.jena.atlas.json.JsonValue;
import org.apache.jena.rdf.model.RDFNode;

/**
 * A list is {"items":[...]} or a FeatureCollection, an item an object or a Feature.
 */
@Provider
@Produces({ "application/json", "application/geo+json" })
public class ResultWriter implements MessageBodyWriter<Object> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return Result.class.isAssignableFrom(type) || ResultStream.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(Object results, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream out) {
		boolean geo = mediaType.getSubtype().equals("geo+json");
		JsonValue json;
		if (results instanceof ResultStream) {
			JsonArray items = new JsonArray();
			((ResultStream) results).forEach(result -> items.add(toJson((TreeResult) result, geo)));
			JsonObject list = new JsonObject();
			if (geo) {
				list.put("type", "FeatureCollection");
			}
			list.put(geo ? "features" : "items", items);
			json = list;
		} else {
			json = toJson((TreeResult) results, geo);
		}
		JSON.write(out, json);
	}

	private static JsonValue toJson(TreeResult result, boolean geo) {
		JsonObject item = new JsonObject();
		item.put("@id", text(result.getId()));
		JsonValue geometry = JsonNull.instance;
		for (var entry : result.getValues().entrySet()) {
			JsonArray values = new JsonArray();
			entry.getValue().forEach(value -> values.add(new JsonString(text((RDFNode) value))));
			if (geo && entry.getKey().equals("geometry")) {
				geometry = JSON.parseAny(values.get(0).getAsString().value());
			} else {
				item.put(entry.getKey(), values.size() == 1 ? values.get(0) : values);
			}
		}
		if (!geo) {
			return item;
		}
		JsonObject feature = new JsonObject();
		feature.put("type", "Feature");
		feature.put("geometry", geometry);
		feature.put("properties", item);
		return feature;
	}

	private static String text(RDFNode node) {
		return node.isLiteral() ? node.asLiteral().getLexicalForm() : node.toString();
	}
}
