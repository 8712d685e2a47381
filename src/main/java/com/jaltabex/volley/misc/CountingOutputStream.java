/*
 * Wraps an output stream and, when a progress listener is set, reports each byte written as a
 * running count plus a whole-number percentage of the expected length. Array writes go through the
 * single-byte path, so every byte is counted.
 */
package com.jaltabex.volley.misc;

import com.jaltabex.volley.Response;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends DataOutputStream {
    private long fileLength;
    private long transferred;
    private final Response.ProgressListener progressListener;

    public CountingOutputStream( OutputStream out, long length, Response.ProgressListener listener) {
        super(out);
        fileLength = length;
        this.progressListener = listener;
        transferred = 0;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        if (progressListener != null) {
            transferred++;
            // The percentage uses integer division: 512 of 2048 bytes gives 25. The length must be
            // nonzero whenever a listener is set.
            progressListener.onProgress(transferred, (int) (transferred  * 100 / fileLength));
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // DataOutputStream writes arrays straight through: count each byte as write(int) does.
        for (int i = 0; i < len; i++) {
            write(b[off + i]);
        }
    }

}
