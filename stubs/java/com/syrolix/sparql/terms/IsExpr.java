// Stand-in for the maker's SPARQL library: a term usable as an expression.
package com.syrolix.sparql.terms;

/**
 * A SPARQL term that may stand as a value; toString() gives its SPARQL text.
 */
public interface IsExpr {
}
