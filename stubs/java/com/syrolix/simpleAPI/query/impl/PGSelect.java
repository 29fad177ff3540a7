// Stand-in for the SPARQL server's PostGIS-backed property function pg:PG_Select, which cannot be
// had here: it works on the WKT literals of pg:geometry in the loaded data, with JTS.
package com.syrolix.simpleAPI.query.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import org.apache.jena.sparql.pfunction.PFuncSimpleAndList;
import org.apache.jena.sparql.pfunction.PropFuncArg;
import org.apache.jena.sparql.pfunction.PropertyFunctionRegistry;
import org.apache.jena.vocabulary.RDF;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.geojson.GeoJsonWriter;

/**
 * ?x pg:PG_Select ('findWaterBody' 'WKT') binds ?x to the URI string of each uk-wfd:WaterBody whose
 * geometry intersects the WKT; ?x pg:PG_Select ('getGeoJson' 'uri') binds ?x to the GeoJSON of the
 * geometry stored for that URI.
 */
public class PGSelect extends PFuncSimpleAndList {

	private final Node geometry, waterBody;

	private PGSelect(Node geometry, Node waterBody) {
		this.geometry = geometry;
		this.waterBody = waterBody;
	}

	public static void register(Map<String, String> prefixes) {
		Node geometry = NodeFactory.createURI(prefixes.get("pg") + "geometry");
		Node waterBody = NodeFactory.createURI(prefixes.get("uk-wfd") + "WaterBody");
		PropertyFunctionRegistry.get().put(prefixes.get("pg") + "PG_Select", uri -> new PGSelect(geometry, waterBody));
	}

	@Override
	public QueryIterator execEvaluated(Binding binding, Node subject, Node predicate, PropFuncArg object, ExecutionContext execCxt) {
		Graph graph = execCxt.getActiveGraph();
		String function = object.getArg(0).getLiteralLexicalForm();
		String argument = object.getArg(1).getLiteralLexicalForm();
		List<Node> found = new ArrayList<>();
		if (function.equals("findWaterBody")) {
			Geometry area = read(argument);
			graph.find(Node.ANY, RDF.type.asNode(), waterBody).forEachRemaining(t -> {
				if (graph.find(t.getSubject(), geometry, Node.ANY).filterKeep(g -> read(g.getObject().getLiteralLexicalForm()).intersects(area)).hasNext()) {
					found.add(NodeFactory.createLiteral(t.getSubject().getURI()));
				}
			});
		} else if (function.equals("getGeoJson")) {
			GeoJsonWriter writer = new GeoJsonWriter();
			writer.setEncodeCRS(false);
			graph.find(NodeFactory.createURI(argument), geometry, Node.ANY).forEachRemaining(g ->
					found.add(NodeFactory.createLiteral(writer.write(read(g.getObject().getLiteralLexicalForm())))));
		}
		return QueryIterPlainWrapper.create(found.stream().map(node -> BindingFactory.binding(binding, Var.alloc(subject), node)).iterator(), execCxt);
	}

	private static Geometry read(String wkt) {
		try {
			return new WKTReader().read(wkt);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a WKT geometry: " + wkt, e);
		}
	}
}
