/*
 * Runs the webapp in src/main/webapp inside an embedded Jetty on a free local port, once for the
 * whole class, and checks its endpoints over HTTP. Each test sends requests through send or get.
 * Most tests reduce the answer with ids to a list of @id paths, so one assertion covers the 200
 * status, the JSON or GeoJSON shape and the order of results. The running server is the only state
 * the tests share: start runs before the first test and stop after the last. Expected water-body
 * lists come from current, which names the 2019 version of each water body.
 */
package com.syrolix.cde.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonValue;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the real web.xml in an embedded Jetty and calls the API over HTTP, against stubs/data.ttl.
 */
public class WebApiTest {

	private static final String BASE = "http://environment.data.gov.uk/catchment-planning/";
	private static final String JSON_TYPE = "application/json", GEO = "application/geo+json";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the OS pick a free port; send later reads the real one back through
		// server.getURI().
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Makes the webapp load classes from the test classpath first instead of from its own
		// WEB-INF, so the classes the build put on that path are the ones served.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Runs once after every test has finished, releasing the port taken in start.
		server.stop();
	}

	/**
	 * The path should start with a slash, so it resolves against the server root; a null body
	 * sends none and a null type sends no Content-Type header, which is how get issues plain GETs.
	 * Returns whatever status came back, including 404, so callers check it themselves.
	 */
	private static HttpResponse<String> send(String method, String path, String accept, String type, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(server.getURI().resolve(path)).header("Accept", accept)
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
		if (type != null) {
			request.header("Content-Type", type);
		}
		return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
	}

	private static HttpResponse<String> get(String accept, String path) throws Exception {
		return send("GET", path, accept, null, null);
	}

	private static JsonObject properties(JsonValue item) {
		JsonObject object = item.getAsObject();
		return object.hasKey("properties") ? object.get("properties").getAsObject() : object;
	}

	/**
	 * The @ids, less the base URI, of a list, a FeatureCollection, an item or a Feature.
	 */
	private static List<String> ids(HttpResponse<String> response) {
		// The body is the failure message, so a server error is shown rather than just its status.
		assertEquals(response.body(), 200, response.statusCode());
		JsonObject json = JSON.parse(response.body());
		// A JSON list has items and a FeatureCollection has features; when neither is present, the
		// value is null and the whole response is treated as a single item or Feature.
		JsonValue list = json.hasKey("items") ? json.get("items") : json.get("features");
		List<JsonValue> items = list == null ? List.of(json) : list.getAsArray();
		// For example, an @id of BASE + so/WaterBody/GB3/2019 becomes so/WaterBody/GB3/2019. The
		// list keeps the response order, so assertions are order-sensitive.
		return items.stream().map(item -> properties(item).getString("@id").replace(BASE, "")).collect(Collectors.toList());
	}

	private static List<String> ids(String path) throws Exception {
		return ids(get(JSON_TYPE, path));
	}

	private static List<String> ids(String path, String type, String body) throws Exception {
		return ids(send("POST", path, JSON_TYPE, type, body));
	}

	/**
	 * For example, current(1, 3) gives so/WaterBody/GB1/2019 and so/WaterBody/GB3/2019, and
	 * current() gives an empty list.
	 */
	private static List<String> current(int... waterBodies) {
		return Arrays.stream(waterBodies).mapToObj(n -> "so/WaterBody/GB" + n + "/2019").collect(Collectors.toList());
	}

	@Test
	public void waterBodyListKeepsWhatEachFilterNames() throws Exception {
		assertEquals(current(1, 2, 3, 4), ids("/so/WaterBody"));
		assertEquals(current(1), ids("/so/WaterBody?inOperationalCatchment=100"));
		// WaterBody consumes inManagementCatchment, so the processor does not apply it again.
		assertEquals(current(1, 2), ids("/so/WaterBody?inManagementCatchment=10"));
		assertEquals(current(3, 4), ids("/so/WaterBody?inRiverBasinDistrict=2"));
		assertEquals(current(1, 3), ids("/so/WaterBody?waterBody=GB1&waterBody=GB3"));
		// An unknown catchment gives an empty 200 list, not a 404.
		assertEquals(current(), ids("/so/WaterBody?inOperationalCatchment=999"));
	}

	@Test
	public void waterBodyProcessorJoinsSeveralPatternsInAUnion() throws Exception {
		// Catchment 101 alone gives GB2, and waterBody=GB3 adds GB3 rather than narrowing the
		// result to nothing.
		assertEquals(current(2, 3), ids("/so/WaterBody?inOperationalCatchment=101&waterBody=GB3"));
	}

	@Test
	public void waterBodyPostTakesJsonAndFormParameters() throws Exception {
		// A JSON array gives the parameter several values, so catchments 100 and 101 together give
		// GB1 and GB2.
		assertEquals(current(1, 2), ids("/so/WaterBody", JSON_TYPE, "{\"inOperationalCatchment\": [\"100\", \"101\"]}"));
		assertEquals(current(3, 4), ids("/so/WaterBody", FORM, "inOperationalCatchment=200"));
	}

	@Test
	public void waterBodyItemAndVersion() throws Exception {
		HttpResponse<String> item = get(JSON_TYPE, "/so/WaterBody/GB1");
		// The item's own @id has no version, yet its body links to the 2019 version.
		assertEquals(List.of("so/WaterBody/GB1"), ids(item));
		assertTrue(item.body().contains(BASE + "so/WaterBody/GB1/2019"));
		HttpResponse<String> version = get(JSON_TYPE, "/so/WaterBody/GB1/2016");
		assertEquals(List.of("so/WaterBody/GB1/2016"), ids(version));
		// The 2016 version of GB1 mentions GB4 somewhere in its body.
		assertTrue(version.body().contains(BASE + "so/WaterBody/GB4"));
		assertEquals(404, get(JSON_TYPE, "/so/WaterBody/GB9").statusCode());
	}

	@Test
	public void waterBodyUpstreamAndDownstreamFollowTheCurrentVersion() throws Exception {
		assertEquals(List.of("so/WaterBody/GB2"), ids("/so/WaterBody/GB1/upstream"));
		assertEquals(List.of("so/WaterBody/GB3"), ids("/so/WaterBody/GB1/downstream"));
	}

	@Test
	public void idsThatCouldEndAnIriOrStringAreEscaped() throws Exception {
		// Once decoded, these values hold a closing angle bracket, a space, a brace and a quote.
		// The call must still answer 200 with an empty list, not fail.
		assertEquals(current(), ids("/so/WaterBody?inRiverBasinDistrict=x%3E%20%7D&inOperationalCatchment=a%27%3Eb"));
		// An id with such characters also gives an empty list with status 200.
		assertEquals(List.of(), ids("/so/WaterBody/x%3E%27y/upstream"));
	}

	@Test
	public void assetsAreNotFound() throws Exception {
		assertEquals(404, get(JSON_TYPE, "/assets/css/site.css").statusCode());
	}

	/**
	 * A WKT triangle with corners (0.5 0.5), (2.5 0.5) and (2.5 0.8), closed back on the first;
	 * %20 is the space between x and y.
	 */
	private static final String POLYGON = "polygon=POLYGON((0.5%200.5,2.5%200.5,2.5%200.8,0.5%200.5))";

	@Test
	public void waterBodyPolygonFilter() throws Exception {
		// The triangle meets GB1 and GB2 only.
		assertEquals(current(1, 2), ids("/so/WaterBody?" + POLYGON));
		// Combined with a catchment, the polygon narrows the list: only GB2 is in both.
		assertEquals(current(2), ids("/so/WaterBody?inOperationalCatchment=101&" + POLYGON));
		// A triangle near (9 9) to (10 10) meets no water body.
		assertEquals(current(), ids("/so/WaterBody?polygon=POLYGON((9%209,10%209,10%2010,9%209))"));
		// Escaped, the quote stays inside the literal, and the WKT reader ignores what follows the polygon.
		assertEquals(current(1, 2), ids("/so/WaterBody?" + POLYGON + "%27)%20.%20%7D"));
	}

	@Test
	public void waterBodyListsWithGeometry() throws Exception {
		HttpResponse<String> features = get("*/*", "/so/WaterBody");
		assertEquals(GEO, features.headers().firstValue("Content-Type").get());
		assertEquals(current(1, 2, 3, 4), ids(features));
		// Counts occurrences by splitting: two quoted "Polygon" strings split the body into three
		// parts, giving 2. Here one geometry is expected per water body, so 4.
		assertEquals(4, features.body().split("\"Polygon\"").length - 1);
		// With a JSON Accept, the _with_geometry flag still adds the geometry, and GB2's
		// coordinates hold [3,1].
		assertTrue(get(JSON_TYPE, "/so/WaterBody?waterBody=GB2&_with_geometry").body().contains("[3,1]"));
	}

	@Test
	public void waterBodyPostAsGeoJson() throws Exception {
		// Accept is GeoJSON while the body is JSON, so the Accept and Content-Type arguments
		// differ.
		assertEquals(current(1), ids(send("POST", "/so/WaterBody", GEO, JSON_TYPE, "{\"inOperationalCatchment\": \"100\"}")));
		// A _with_geometry field sent in the form is kept, and the geometry is added once.
		HttpResponse<String> form = send("POST", "/so/WaterBody", GEO, FORM, "inOperationalCatchment=101&_with_geometry=yes");
		assertEquals(current(2), ids(form));
		// The geometry is present, and the count check elsewhere shows how many a list carries.
		assertTrue(form.body().contains("\"Polygon\""));
	}

	@Test
	public void waterBodyItemWithGeometryIsTheFullCurrentVersion() throws Exception {
		String feature = get(GEO, "/so/WaterBody/GB1").body();
		// A Feature of GB1 carries both its polygon and the protected area link of its current
		// version.
		assertTrue(feature.contains("\"Polygon\"") && feature.contains(BASE + "id/protected-area/PA1"));
		HttpResponse<String> item = get(JSON_TYPE, "/so/WaterBody/GB3?_with_geometry");
		// With _with_geometry, the JSON item's @id is the 2019 version, unlike the bare item in
		// waterBodyItemAndVersion.
		assertEquals(current(3), ids(item));
		assertTrue(item.body().contains("\"geometry\""));
		assertEquals(404, get(GEO, "/so/WaterBody/GB9").statusCode());
	}

	@Test
	public void waterBodyPolygonBoundaryAndRiverLine() throws Exception {
		// Both spellings of the river line route are tried.
		for (String route : new String[] { "polygon", "boundary", "river-line", "river_line" }) {
			HttpResponse<String> geometry = get(GEO, "/so/WaterBody/GB2/" + route);
			// Each body is a bare geometry, not a Feature: routes starting with river give
			// LineString and the rest give Polygon.
			assertEquals(route.startsWith("river") ? "LineString" : "Polygon", JSON.parse(geometry.body()).getString("type"));
			// An unknown water body gives 404 on every route.
			assertEquals(404, get(GEO, "/so/WaterBody/GB9/" + route).statusCode());
		}
	}

	@Test
	public void areaPolygons() throws Exception {
		for (String area : new String[] { "OperationalCatchment/101", "ManagementCatchment/20", "RiverBasinDistrict/1" }) {
			HttpResponse<String> polygon = get("*/*", "/so/" + area + "/polygon");
			assertEquals("application/vnd.geo+json", polygon.headers().firstValue("Content-Type").get());
			assertEquals("Polygon", JSON.parse(polygon.body()).getString("type"));
			// Appending 0 makes an unknown id, for example OperationalCatchment/1010, which must
			// give 404.
			assertEquals(404, get("*/*", "/so/" + area + "0/polygon").statusCode());
		}
	}

	@Test
	public void operationalCatchments() throws Exception {
		List<String> all = List.of("so/OperationalCatchment/100", "so/OperationalCatchment/101", "so/OperationalCatchment/200");
		assertEquals(all, ids("/so/OperationalCatchment"));
		// subList(0, 2) is catchments 100 and 101.
		assertEquals(all.subList(0, 2), ids("/so/OperationalCatchment?inManagementCatchment=10"));
		// subList(2, 3) is catchment 200 alone.
		assertEquals(all.subList(2, 3), ids("/so/OperationalCatchment", JSON_TYPE, "{\"inRiverBasinDistrict\": \"2\"}"));
		assertEquals(all.subList(0, 2), ids("/so/OperationalCatchment", FORM, "inRiverBasinDistrict=1"));
		assertEquals(all.subList(1, 2), ids("/so/OperationalCatchment/101"));
		assertEquals(404, get(JSON_TYPE, "/so/OperationalCatchment/999").statusCode());
		assertEquals(current(3, 4), ids("/so/OperationalCatchment/200/water-bodies"));
	}

	@Test
	public void managementCatchments() throws Exception {
		List<String> all = List.of("so/ManagementCatchment/10", "so/ManagementCatchment/20");
		assertEquals(all, ids("/so/ManagementCatchment"));
		assertEquals(all.subList(1, 2), ids("/so/ManagementCatchment", JSON_TYPE, "{\"inRiverBasinDistrict\": \"2\"}"));
		assertEquals(all.subList(0, 1), ids("/so/ManagementCatchment", FORM, "inRiverBasinDistrict=1"));
		assertEquals(all.subList(0, 1), ids("/so/ManagementCatchment/10"));
		assertEquals(current(3, 4), ids("/so/ManagementCatchment/20/water-bodies"));
		assertEquals(List.of("so/OperationalCatchment/200"), ids("/so/ManagementCatchment/20/operational-catchments"));
	}

	@Test
	public void riverBasinDistricts() throws Exception {
		List<String> all = List.of("so/RiverBasinDistrict/1", "so/RiverBasinDistrict/2");
		assertEquals(all, ids("/so/RiverBasinDistrict"));
		// An empty JSON object and, on the next line, an empty form both act as no filter.
		assertEquals(all, ids("/so/RiverBasinDistrict", JSON_TYPE, "{}"));
		assertEquals(all, ids("/so/RiverBasinDistrict", FORM, ""));
		assertEquals(all.subList(1, 2), ids("/so/RiverBasinDistrict/2"));
		assertEquals(current(1, 2), ids("/so/RiverBasinDistrict/1/water-bodies"));
		assertEquals(List.of("so/ManagementCatchment/20"), ids("/so/RiverBasinDistrict/2/management-catchments"));
		assertEquals(List.of("so/OperationalCatchment/200"), ids("/so/RiverBasinDistrict/2/operational-catchments"));
	}

	@Test
	public void protectedAreasOfTheCurrentVersions() throws Exception {
		// Lists every protected area named by the data.
		assertEquals(List.of("id/protected-area/PA1", "id/protected-area/PA2"), ids("/id/protected-area"));
		// GB1's older version names PA2 too; only its current version counts.
		assertEquals(List.of("id/protected-area/PA1"), ids("/id/protected-area?waterBody=GB1&waterBody=GB2"));
		// A single protected area comes back as an item whose @id matches the path.
		assertEquals(List.of("id/protected-area/PA2"), ids("/id/protected-area/PA2"));
	}

	@Test
	public void catchAllDescribesTermsAndElseIsNotFound() throws Exception {
		List<String> term = List.of("def/water-framework-directive/WaterBody");
		assertEquals(term, ids("/def/water-framework-directive/WaterBody"));
		// Body parameters, even an unknown _view, still describe the same term.
		assertEquals(term, ids("/def/water-framework-directive/WaterBody", JSON_TYPE, "{\"_view\": \"x\"}"));
		assertEquals(term, ids("/def/water-framework-directive/WaterBody", FORM, "a=b"));
		// A path that names no term gives 404 rather than an empty result.
		assertEquals(404, get(JSON_TYPE, "/def/nothing/here").statusCode());
	}
}
