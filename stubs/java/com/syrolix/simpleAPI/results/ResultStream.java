// Stand-in for the maker's API framework: the results of a list call.
package com.syrolix.simpleAPI.results;

import java.util.Iterator;
import java.util.List;

public class ResultStream implements Iterator<Result>, Iterable<Result> {

	private final Iterator<Result> results;

	public ResultStream(List<Result> results) {
		this.results = results.iterator();
	}

	@Override
	public boolean hasNext() {
		return results.hasNext();
	}

	@Override
	public Result next() {
		return results.next();
	}

	@Override
	public Iterator<Result> iterator() {
		return this;
	}
}
