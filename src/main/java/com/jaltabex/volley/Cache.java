package com.jaltabex.volley;

/**
 * A cache of responses. Nothing is cached: only the entry type is used.
 */
public interface Cache {

	/** Data and metadata of one cache entry. */
	public static class Entry {
	}
}
