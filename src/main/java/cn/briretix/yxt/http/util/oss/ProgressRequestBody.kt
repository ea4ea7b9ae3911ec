/*
 * Wraps an OkHttp request body so that writing it reports upload progress: each chunk the wrapped
 * body writes passes through a counting sink that calls onProgress with the running total and the
 * length given to the constructor.
 */
package cn.briretix.yxt.http.util.oss

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** 包一层请求体，写出时按已写字节数回调进度。 */
class ProgressRequestBody(
    private val body: RequestBody,
    private val contentLength: Long,
    private val onProgress: (bytesWritten: Long, contentLength: Long) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = contentLength

    override fun writeTo(sink: BufferedSink) {
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // The count restarts at zero on every writeTo; e.g. chunks of 8192 and 1808 bytes
                // of a 10000-byte body report 8192/10000, then 10000/10000.
                written += byteCount
                onProgress(written, contentLength)
            }
        }.buffer()
        body.writeTo(counting)
        counting.flush()
    }
}
