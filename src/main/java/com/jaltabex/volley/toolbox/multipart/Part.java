package com.jaltabex.volley.toolbox.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * getContentLength must equal exactly the bytes writeTo emits for the same Boundary.
 */
public interface Part {

	/**
	 * Returns the number of bytes that are needed to write this part.
	 */
	public long getContentLength(Boundary boundary);

	/**
	 * Writes the part to the given output stream.
	 * 
	 * @param out the output stream to write to
	 * @param boundary creating delimit Boundary
	 * @throws IOException if any errors when write to the given output stream
	 */
	public void writeTo(OutputStream out, Boundary boundary) throws IOException;

}
