/*
 * Decides whether a stream claimed to hold MP3 audio really starts like MP3, reading at most 32
 * bytes at a time for each probe. check runs inspect, turns an IOException into Unreadable, and
 * logs every verdict except Allowed. When an ID3v2 tag leads the stream, inspect takes the tag's
 * length from its header and skips the body. judgeContent then compares the bytes that follow
 * against known file signatures, an MPEG audio frame header and an AAC ADTS header. Only a valid
 * MPEG layer III header yields Allowed, and the stream is left partly consumed and is not closed
 * here.
 */
package cn.briretix.yxt.util.file

import cn.briretix.yxt.util.logger.YXTLog
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.JvmStatic

object Mp3ClaimCheck {

    private const val TAG: String = "Mp3ClaimCheck"
    private const val ID3_HEADER_BYTES: Int = 10
    private const val ID3_FOOTER_BYTES: Int = 10
    private const val ID3_FOOTER_FLAG: Int = 0x10
    /**
     * An ID3 tag whose total size exceeds 16 MiB (16,777,216 bytes) is not skipped; the check
     * instead judges the bytes straight after the 10-byte header.
     */
    private const val MAX_ID3_TAG_BYTES: Int = 16 * 1024 * 1024
    private const val CONTENT_PROBE_BYTES: Int = 32
    private const val HEADER_PROBE_BYTES: Int = 32
    /**
     * If fewer than 4 bytes are read at the start of the stream, including an empty stream, the
     * result is Unreadable.
     */
    private const val MIN_START_BYTES: Int = 4
    private const val DISCARD_BUFFER_BYTES: Int = 8192

    private val ID3: ByteArray = ascii("ID3")
    private val FTYP: ByteArray = ascii("ftyp")
    private val RIFF: ByteArray = ascii("RIFF")
    private val WAVE: ByteArray = ascii("WAVE")
    private val AVI: ByteArray = ascii("AVI ")
    private val WEBP: ByteArray = ascii("WEBP")
    private val ZIP: ByteArray = byteArrayOf(0x50, 0x4B, 0x03, 0x04)
    private val RAR: ByteArray = ascii("Rar!")
    private val SEVEN_Z: ByteArray = byteArrayOf(0x37, 0x7A, 0xBC.toByte(), 0xAF.toByte(), 0x27, 0x1C)
    private val JPEG: ByteArray = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())
    private val PNG: ByteArray = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)
    private val GIF87A: ByteArray = ascii("GIF87a")
    private val GIF89A: ByteArray = ascii("GIF89a")
    private val FLAC: ByteArray = ascii("fLaC")
    private val OGG: ByteArray = ascii("OggS")
    private val PDF: ByteArray = ascii("%PDF")
    private val EXE: ByteArray = ascii("MZ")
    private val MKV: ByteArray = byteArrayOf(0x1A, 0x45, 0xDF.toByte(), 0xA3.toByte())

    @JvmStatic
    fun check(source: InputStream): Mp3ClaimCheckResult {
        val result = try {
            inspect(source)
        } catch (error: IOException) {
            Mp3ClaimCheckResult.Unreadable
        }
        logRejection(result)
        return result
    }

    private fun logRejection(result: Mp3ClaimCheckResult) {
        when (result) {
            is Mp3ClaimCheckResult.RejectedFormat -> {
                YXTLog.e(TAG, "Claimed MP3 rejected, format=${result.formatName}")
            }
            Mp3ClaimCheckResult.NotMp3 -> {
                YXTLog.e(TAG, "Claimed MP3 rejected, not mp3")
            }
            Mp3ClaimCheckResult.Unreadable -> {
                YXTLog.e(TAG, "Claimed MP3 rejected, read failed")
            }
            Mp3ClaimCheckResult.Allowed -> Unit
        }
    }

    /**
     * Without an ID3 tag, the frame header must begin at byte 0, so a probe that starts with any
     * other bytes yields NotMp3 unless it matches a rejected signature.
     */
    private fun inspect(source: InputStream): Mp3ClaimCheckResult {
        val head = readUpTo(source, HEADER_PROBE_BYTES)
        if (head.size < MIN_START_BYTES) {
            return Mp3ClaimCheckResult.Unreadable
        }
        if (matchesAt(head, 0, ID3)) {
            return inspectId3(head, source)
        }
        return judgeContent(head) ?: Mp3ClaimCheckResult.NotMp3
    }

    /**
     * Every fallback judges the bytes after the 10-byte header rather than after the tag. This
     * happens when the probe is shorter than a header, when the size is invalid or too large, or
     * when the stream ends during the skip.
     */
    private fun inspectId3(head: ByteArray, source: InputStream): Mp3ClaimCheckResult {
        if (head.size < ID3_HEADER_BYTES) {
            return signatureAfterId3Header(head)
        }
        val tagLength = id3TotalLength(head) ?: return signatureAfterId3Header(head)
        val content = readContentAfterTag(head, source, tagLength)
            ?: return signatureAfterId3Header(head)
        return judgeContent(content) ?: Mp3ClaimCheckResult.NotMp3
    }

    /**
     * Checks run in order: named signatures, then the MPEG frame header, then ADTS. Null means
     * nothing was recognized. Example: for FF FB 90, byte 1 gives version bits 3 and layer bits 1,
     * and byte 2 gives bitrate index 9 and sample-rate bits 0, so the result is Allowed. For FF F1
     * the layer bits are 0, so definiteMpegLayer returns null and isAacAdts reports AAC.
     */
    private fun judgeContent(data: ByteArray): Mp3ClaimCheckResult? {
        knownFormatName(data)?.let {
            return Mp3ClaimCheckResult.RejectedFormat(it)
        }
        when (definiteMpegLayer(data)) {
            MpegLayer.I, MpegLayer.II ->
                return Mp3ClaimCheckResult.RejectedFormat("MPEG")
            MpegLayer.III ->
                return Mp3ClaimCheckResult.Allowed
            null -> Unit
        }
        if (isAacAdts(data)) {
            return Mp3ClaimCheckResult.RejectedFormat("AAC")
        }
        return null
    }

    /**
     * Judges at most the 22 probe bytes after the header. With 10 or fewer bytes it judges an
     * empty array, which matches nothing, so the result is NotMp3.
     */
    private fun signatureAfterId3Header(head: ByteArray): Mp3ClaimCheckResult {
        val rest = if (head.size > ID3_HEADER_BYTES) {
            head.copyOfRange(ID3_HEADER_BYTES, head.size)
        } else {
            ByteArray(0)
        }
        return judgeContent(rest) ?: Mp3ClaimCheckResult.NotMp3
    }

    /**
     * Returns up to 32 bytes starting at tagLength. With tagLength 20 and a 32-byte head, it keeps
     * head bytes 20 to 31 and reads 20 more. With tagLength 1000, it discards 968 bytes and then
     * reads 32. Returns null only when the stream ends during the discard.
     */
    private fun readContentAfterTag(
        head: ByteArray,
        source: InputStream,
        tagLength: Int
    ): ByteArray? {
        if (tagLength < head.size) {
            val rest = head.copyOfRange(tagLength, head.size)
            return if (rest.size >= CONTENT_PROBE_BYTES) {
                rest.copyOf(CONTENT_PROBE_BYTES)
            } else {
                rest + readUpTo(source, CONTENT_PROBE_BYTES - rest.size)
            }
        }
        if (tagLength > head.size && !discard(source, (tagLength - head.size).toLong())) {
            return null
        }
        return readUpTo(source, CONTENT_PROBE_BYTES)
    }

    /**
     * Example: size bytes 00 00 02 01 decode to 2*128+1 = 257, so the tag spans 10+257 = 267
     * bytes, or 277 when bit 0x10 of byte 5 adds a footer. The header must hold at least 10 bytes.
     */
    private fun id3TotalLength(header: ByteArray): Int? {
        val tagSize = decodeSynchsafe(header, 6) ?: return null
        val footer = if ((header[5].toInt() and ID3_FOOTER_FLAG) != 0) ID3_FOOTER_BYTES else 0
        val total = ID3_HEADER_BYTES + tagSize + footer
        if (total > MAX_ID3_TAG_BYTES) {
            return null
        }
        return total
    }

    // ID3v2 sizes are stored as four 7-bit bytes; a set high bit makes the value invalid
    private fun decodeSynchsafe(data: ByteArray, offset: Int): Int? {
        var result = 0
        for (k: Int in 0 until 4) {
            val byte = data[offset + k].toInt() and 0xFF
            if ((byte and 0x80) != 0) {
                return null
            }
            result = (result shl 7) or byte
        }
        return result
    }

    private fun knownFormatName(data: ByteArray): String? {
        // RIFF data of any other form type falls through to the later checks, none of which can
        // match it, so it gets no name.
        if (matchesAt(data, 4, FTYP)) {
            return ftypFormatName(data)
        }
        if (matchesAt(data, 0, RIFF)) {
            if (matchesAt(data, 8, WAVE)) return "WAV"
            if (matchesAt(data, 8, AVI)) return "AVI"
            if (matchesAt(data, 8, WEBP)) return "WEBP"
        }
        if (matchesAt(data, 0, ZIP)) return "ZIP"
        if (matchesAt(data, 0, RAR)) return "RAR"
        if (matchesAt(data, 0, SEVEN_Z)) return "7Z"
        if (matchesAt(data, 0, JPEG)) return "JPEG"
        if (matchesAt(data, 0, PNG)) return "PNG"
        if (matchesAt(data, 0, GIF87A) || matchesAt(data, 0, GIF89A)) return "GIF"
        if (matchesAt(data, 0, FLAC)) return "FLAC"
        if (matchesAt(data, 0, OGG)) return "OGG"
        if (matchesAt(data, 0, PDF)) return "PDF"
        if (matchesAt(data, 0, EXE)) return "EXE"
        if (matchesAt(data, 0, MKV)) return "MKV"
        return null
    }

    /**
     * The brand at offset 8 is compared by prefix; any other or absent brand is reported as MP4,
     * which is still rejected.
     */
    private fun ftypFormatName(data: ByteArray): String {
        if (brandStartsWith(data, "M4A") || brandStartsWith(data, "M4B")
            || brandStartsWith(data, "M4P")
        ) {
            return "M4A"
        }
        if (brandStartsWith(data, "qt") || brandStartsWith(data, "mov")) {
            return "MOV"
        }
        if (brandStartsWith(data, "3gp") || brandStartsWith(data, "3g2")) {
            return "3GP"
        }
        return "MP4"
    }

    private fun brandStartsWith(data: ByteArray, token: String): Boolean {
        return matchesAt(data, 8, ascii(token))
    }

    // Reads an MPEG audio frame header and returns its layer only when all fields are valid
    private fun definiteMpegLayer(data: ByteArray): MpegLayer? {
        if (data.size < MIN_START_BYTES) return null
        if (data[0] != 0xFF.toByte()) return null
        val second = data[1].toInt() and 0xFF
        if ((second and 0xE0) != 0xE0) return null
        if (((second shr 3) and 0x03) == MPEG_VERSION_RESERVED) return null
        val layer = when ((second shr 1) and 0x03) {
            MPEG_LAYER_III -> MpegLayer.III
            MPEG_LAYER_II -> MpegLayer.II
            MPEG_LAYER_I -> MpegLayer.I
            else -> return null
        }
        val third = data[2].toInt() and 0xFF
        val bitrate = (third shr 4) and 0x0F
        // Free-format and invalid bitrate indexes make the header indefinite, so such a frame is
        // never Allowed.
        if (bitrate == BITRATE_FREE || bitrate == BITRATE_BAD) return null
        if (((third shr 2) and 0x03) == SAMPLE_RATE_RESERVED) return null
        return layer
    }

    // ADTS sync word with layer bits set to zero
    private fun isAacAdts(data: ByteArray): Boolean {
        if (data.size < 2) return false
        if (data[0] != 0xFF.toByte()) return false
        val second = data[1].toInt() and 0xFF
        if ((second and 0xF0) != 0xF0) return false
        return ((second shr 1) and 0x03) == 0
    }

    private fun matchesAt(data: ByteArray, offset: Int, magic: ByteArray): Boolean {
        // Data too short to hold the signature at the given offset never matches, instead of
        // throwing.
        if (offset < 0 || data.size < offset + magic.size) return false
        for (i: Int in magic.indices) {
            if (data[offset + i] != magic[i]) return false
        }
        return true
    }

    /**
     * Loops because read may return fewer bytes than asked for. It stops at the end of the stream
     * and trims the array to what was read, which may be empty.
     */
    private fun readUpTo(source: InputStream, max: Int): ByteArray {
        if (max <= 0) return ByteArray(0)
        var bytes = ByteArray(max)
        var offset = 0
        while (offset < max) {
            val read = source.read(bytes, offset, max - offset)
            if (read <= 0) break
            offset += read
        }
        if (offset != max) {
            bytes = bytes.copyOf(offset)
        }
        return bytes
    }

    /**
     * Reads and drops bytes in chunks of up to 8192; returns false when the stream ends before
     * count bytes are gone.
     */
    private fun discard(source: InputStream, count: Long): Boolean {
        val buffer = ByteArray(DISCARD_BUFFER_BYTES)
        var remaining = count
        while (remaining > 0) {
            val read = source.read(buffer, 0, minOf(remaining, buffer.size.toLong()).toInt())
            if (read <= 0) return false
            remaining -= read
        }
        return true
    }

    private fun ascii(text: String): ByteArray = text.toByteArray(Charsets.US_ASCII)

    private enum class MpegLayer { I, II, III }

    /**
     * Field values from the MPEG audio frame header: version 1 and sample rate 3 are reserved,
     * layer values 1, 2 and 3 mean III, II and I, and bitrate indexes 0 and 15 are free and
     * invalid.
     */
    private const val MPEG_VERSION_RESERVED: Int = 0x01
    private const val MPEG_LAYER_III: Int = 0x01
    private const val MPEG_LAYER_II: Int = 0x02
    private const val MPEG_LAYER_I: Int = 0x03
    private const val BITRATE_FREE: Int = 0x00
    private const val BITRATE_BAD: Int = 0x0F
    private const val SAMPLE_RATE_RESERVED: Int = 0x03
}
