// Stand-in for the maker's API framework: one endpoint spec of api.yaml.
package com.syrolix.simpleAPI.endpoints;

import com.syrolix.simpleAPI.requests.RequestProcessor;

import java.util.HashMap;
import java.util.Map;

public class EndpointSpec {

	private final String url, query;
	private final boolean item;
	private final Map<String, String> views, filters;
	private final RequestProcessor processor;

	@SuppressWarnings("unchecked")
	public EndpointSpec(Map<String, Object> config) {
		url = (String) config.get("url");
		query = (String) config.get("query");
		item = Boolean.TRUE.equals(config.get("item"));
		views = (Map<String, String>) config.getOrDefault("views", Map.of());
		filters = (Map<String, String>) config.getOrDefault("filters", Map.of());
		String processorClass = (String) config.get("processor");
		try {
			processor = processorClass == null ? null
					: (RequestProcessor) Class.forName(processorClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create processor " + processorClass, e);
		}
	}

	/**
	 * The url template's variables taken from the path, one {var} a segment, or null when the
	 * path does not match.
	 */
	public Map<String, String> match(String path) {
		if (url == null) {
			return null;
		}
		String[] template = url.split("/"), segments = ("/" + path).split("/");
		if (template.length != segments.length) {
			return null;
		}
		Map<String, String> vars = new HashMap<>();
		for (int i = 0; i < template.length; i++) {
			if (template[i].startsWith("{")) {
				vars.put(template[i].substring(1, template[i].length() - 1), segments[i]);
			} else if (!template[i].equals(segments[i])) {
				return null;
			}
		}
		return vars;
	}

	public boolean isItem() {
		return item;
	}

	/**
	 * The query of the named view, or the spec's own query.
	 */
	public String getQuery(String view) {
		return views.getOrDefault(view == null ? "" : view, query);
	}

	public Map<String, String> getFilters() {
		return filters;
	}

	public RequestProcessor getProcessor() {
		return processor;
	}
}
