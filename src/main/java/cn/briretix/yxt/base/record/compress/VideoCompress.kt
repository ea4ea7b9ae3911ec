/*
 * Two ways to produce the file at dest, both reporting through a CompressListener: onStart first,
 * then onSuccess or onFail. The only shared state is the cancelled set, keyed by dest path.
 * cancleTask writes to it, and the copy loop reads it between samples. Cancelling therefore needs
 * the same dest string the copy was started with.
 */
package cn.briretix.yxt.base.record.compress

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer
import java.util.Collections

/**
 * Turns a recorded or picked video into the mp4 the homework uploads. compressVideoLowSync copies
 * the source's tracks sample by sample into a new mp4 at dest (no re-encoding), reporting progress
 * by presentation time; cancleTask(dest) stops such a copy and deletes the partial file.
 * uncompressVideo copies the source to dest as it is, without re-muxing.
 */
object VideoCompress {

    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    /**
     * A synchronized set, so adds from cancleTask and removes in the copy loop don't race. An
     * entry stays until a copy loop consumes it or a new copy to that dest starts.
     */
    private val cancelled = Collections.synchronizedSet(HashSet<String>())

    @JvmStatic
    fun cancleTask(destPath: String) {
        cancelled.add(destPath)
    }

    @JvmStatic
    fun uncompressVideo(srcPath: String, destPath: String, listener: CompressListener): Boolean {
        listener.onStart()
        return try {
            // Overwrites an existing dest. A missing source or an unwritable dest throws and ends
            // in onFail.
            File(srcPath).copyTo(File(destPath), true)
            listener.onProgress(100f)
            listener.onSuccess()
            true
        } catch (e: Exception) {
            listener.onFail()
            false
        }
    }

    @JvmStatic
    fun compressVideoLowSync(srcPath: String, destPath: String, listener: CompressListener): Boolean {
        // Drops any cancel left for this dest, so an earlier cancel doesn't stop this run at its
        // first sample.
        cancelled.remove(destPath)
        listener.onStart()
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(srcPath)
            File(destPath).parentFile?.mkdirs()
            muxer = MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Starts at 1 so the progress division never divides by zero when no track declares a
            // duration. Otherwise it becomes the longest track's duration.
            var durationUs = 1L
            val trackMap = HashMap<Int, Int>()
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION)) {
                    durationUs = maxOf(durationUs, format.getLong(android.media.MediaFormat.KEY_DURATION))
                }
                // The muxer numbers tracks itself, so trackMap maps each extractor index to the
                // index addTrack returned; writeSampleData later looks samples up through it.
                trackMap[i] = muxer.addTrack(format)
                extractor.selectTrack(i)
            }
            // MediaMuxer accepts no tracks after start, so start comes after the loop that adds
            // all of them.
            muxer.start()
            val buffer = ByteBuffer.allocate(1 shl 20)
            val info = MediaCodec.BufferInfo()
            while (true) {
                // remove both tests and consumes the flag, so one cancel stops one run.
                if (cancelled.remove(destPath)) {
                    File(destPath).delete()
                    listener.onFail()
                    return false
                }
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(trackMap.getValue(extractor.sampleTrackIndex), buffer, info)
                // Example: a sample at 5,000,000 µs of a 20,000,000 µs video reports 25. Values
                // are kept to 0..99, leaving completion to onSuccess.
                listener.onProgress((extractor.sampleTime * 100f / durationUs).coerceIn(0f, 99f))
                extractor.advance()
            }
            // stop finishes the mp4 before the copy is reported as done.
            muxer.stop()
            listener.onSuccess()
            true
        } catch (e: Exception) {
            listener.onFail()
            false
        } finally {
            extractor.release()
            try {
                muxer?.release()
            } catch (ignored: Exception) {
            }
        }
    }
}
