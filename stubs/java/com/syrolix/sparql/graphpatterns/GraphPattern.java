// Stand-in for the maker's SPARQL library: a graph pattern.
package com.syrolix.sparql.graphpatterns;

/**
 * A part of a SPARQL group; toString() gives its SPARQL text.
 */
public interface GraphPattern {
}
