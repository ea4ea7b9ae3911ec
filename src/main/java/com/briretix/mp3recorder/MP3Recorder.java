/*
 * Records the microphone into one MP3 file: mono 16-bit PCM at 44.1 kHz, encoded by LAME (the
 * native library mp3recorder) into constant-bitrate MPEG-1 Layer III frames at 64 kbit/s. A
 * recording appends to what the file already holds, so it can be paused, resumed or taken up again
 * later; cut keeps only the first seconds and checkAndRepair drops a frame left half written.
 * The duration, in milliseconds, follows from the file's length.
 */
package com.briretix.mp3recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Recording runs on its own thread between start and pause or stop, all synchronized. finish joins
 * that thread, so when pause or stop returns the file is closed and the encoder's flushed tail has
 * been written.
 */
public class MP3Recorder {
    private static final String TAG = "MP3Recorder";
    private static final int SAMPLE_RATE = 44100;
    /**
     * The encoder bitrate is fixed, and getDuration depends on it being constant.
     */
    private static final int BITRATE_KBPS = 64;
    /**
     * Samples in one MPEG-1 Layer III frame; at 44.1 kHz a frame lasts 1152 / 44100 ≈ 26.1 ms.
     */
    private static final int SAMPLES_PER_FRAME = 1152;
    /**
     * Indexed by the header's 4-bit bitrate field, with index 5 giving 64; frameLength rejects
     * index 15, so the table stops at 14.
     */
    private static final int[] BITRATES_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    static {
        System.loadLibrary("mp3recorder");
    }

    private final File file;
    private ErrorHandler errorHandler;
    /**
     * volatile because the record thread polls it while start, pause and stop set it from another
     * thread.
     */
    private volatile boolean recording;
    private boolean pausing;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public int getDuration() {
        // Bytes × 8 gives bits, and bits / kbit/s gives milliseconds: 80,000 bytes = 640,000 bits
        // / 64 = 10,000 ms. The count includes bytes from earlier sessions.
        return (int) (file.length() * 8 / BITRATE_KBPS);
    }

    public boolean isPausing() {
        return pausing;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts or resumes recording; throws when the encoder can't be set up. */
    public synchronized void start() throws IOException {
        if (recording) {
            return;
        }
        if (nativeInit(SAMPLE_RATE, BITRATE_KBPS) != 0) {
            throw new IOException("MP3 encoder unavailable");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Trims a half-written frame first, so the new frames follow a complete one.
        checkAndRepair();
        recording = true;
        pausing = false;
        thread = new Thread(this::record, TAG);
        thread.start();
    }

    public synchronized void pause() {
        finish();
        pausing = true;
    }

    public synchronized void stop() {
        finish();
        pausing = false;
    }

    private void finish() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    @SuppressLint("MissingPermission")
    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least four frames of 16-bit samples (1152 × 2 × 4 = 9216 bytes), or the platform
        // minimum if that is larger. pcm holds half as many shorts.
        int bufferSize = Math.max(minBuffer, SAMPLES_PER_FRAME * 2 * 4);
        short[] pcm = new short[bufferSize / 2];
        // 1.25 × samples + 7200 bytes is LAME's worst-case output size for one encode call.
        byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
        AudioRecord audioRecord = null;
        // Append mode, so each start adds to the file instead of replacing it.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                report(ErrorHandler.ERROR_MICROPHONE, "The microphone can't be opened");
                return;
            }
            audioRecord.startRecording();
            while (recording) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                // A negative read is an AudioRecord error code. The loop stops, but the flush
                // below still runs.
                if (read < 0) {
                    report(ErrorHandler.ERROR_MICROPHONE, "The microphone can't be read: " + read);
                    break;
                }
                int encoded = nativeEncode(pcm, read, mp3);
                if (encoded < 0) {
                    report(ErrorHandler.ERROR_ENCODER, "Encoding failed: " + encoded);
                    break;
                }
                out.write(mp3, 0, encoded);
            }
            // A negative flush result writes nothing.
            out.write(mp3, 0, Math.max(nativeFlush(mp3), 0));
        } catch (IOException | RuntimeException e) {
            report(ErrorHandler.ERROR_FILE, e.toString());
        } finally {
            // Cleared here as well, so isRecording turns false when the thread ends by itself,
            // including the early return above.
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        }
    }

    private void report(int code, String message) {
        Log.e(TAG, message);
        if (errorHandler != null) {
            errorHandler.handleError(code, message);
        }
    }

    /** Keeps the first timeS seconds of the recording (whole frames). */
    public void cut(int timeS) {
        // Whole frames in timeS seconds, rounded down: 10 s gives 441,000 / 1152 = 382 frames,
        // about 9.98 s.
        long frames = (long) timeS * SAMPLE_RATE / SAMPLES_PER_FRAME;
        truncate(frames);
    }

    /** Drops whatever follows the last complete frame, e.g. after the app was killed mid-write. */
    public void checkAndRepair() {
        // With no frame limit, the walk stops only at bytes that aren't a complete valid frame.
        truncate(Long.MAX_VALUE);
    }

    private void truncate(long maxFrames) {
        if (!file.exists()) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long length = raf.length();
            long offset = 0;
            long frames = 0;
            byte[] header = new byte[4];
            // The file must begin with a frame header; otherwise offset stays 0 and everything is
            // cut.
            while (frames < maxFrames && offset + 4 <= length) {
                raf.seek(offset);
                raf.readFully(header);
                int frameLength = frameLength(header);
                if (frameLength <= 0 || offset + frameLength > length) {
                    break;
                }
                offset += frameLength;
                frames++;
            }
            if (offset < length) {
                raf.setLength(offset);
            }
        } catch (IOException e) {
            report(ErrorHandler.ERROR_FILE, e.toString());
        }
    }

    /** The length of the MPEG-1 Layer III frame whose header this is, or 0 when it is none. */
    private static int frameLength(byte[] h) {
        // Checks the 11-bit sync, version MPEG-1 and layer III; the mask ignores the CRC bit, so
        // both 0xFA and 0xFB pass.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xFE) != 0xFA) {
            return 0;
        }
        int bitrateIndex = (h[2] >> 4) & 0x0F;
        int rateIndex = (h[2] >> 2) & 0x03;
        if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int padding = (h[2] >> 1) & 0x01;
        // 144 × 64000 / 44100 = 208 bytes by integer division, or 209 with padding.
        return 144 * BITRATES_KBPS[bitrateIndex] * 1000 / SAMPLE_RATES[rateIndex] + padding;
    }

    /**
     * Returns 0 on success; start treats any other value as the encoder being unavailable.
     */
    private static native int nativeInit(int sampleRate, int bitrateKbps);

    private static native int nativeEncode(short[] pcm, int samples, byte[] mp3);

    private static native int nativeFlush(byte[] mp3);
}
