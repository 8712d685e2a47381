package com.jaltabex.volley.toolbox.multipart;

/**
 * The boundary string that delimits the parts of a multipart body.
 */
public final class Boundary {

	private final String boundary;

	public Boundary(String boundary) {
		this.boundary = boundary;
	}

	public String getBoundary() {
		return boundary;
	}
}
