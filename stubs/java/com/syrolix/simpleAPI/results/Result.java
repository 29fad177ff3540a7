// Stand-in for the maker's API framework: one result of a call.
package com.syrolix.simpleAPI.results;

public interface Result {
}
