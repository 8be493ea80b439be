/*
 * Wraps a response body so each read from its source reports the bytes read so far, the body's
 * content length and whether the end was reached.
 */
package com.yx.basic.model.http.engine.https

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * A response body that reports how much of it has been read: (read, total, done).
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: (Long, Long, Boolean) -> Unit
) : ResponseBody() {
    /**
     * Lazy, so the counting wrapper is built once and every source() call shares the same running
     * count.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var read = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (n > 0) read += n
                // Runs on each read, including the final one that returns -1. At that point done
                // is true and read holds the total. The total is -1 when the length is unknown.
                listener(read, contentLength(), n == -1L)
                return n
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
