/*
 * Bridges the Flutter "mp3_recorder" method channel to a single MP3Recorder instance, replying to
 * each call through its MethodChannel.Result. Start and resume replies are deferred: the result is
 * parked in the pending-start fields and polled every 50 ms until the recorder reports a positive
 * duration, the new capture is silenced, the recorder is replaced or stopped, or 3 s pass.
 * Recorder errors come in through errorHandler, are reposted to the main looper, and either fail
 * the pending start or go to Dart as "errorReport". averageRms runs a lazily loaded native library
 * on a worker thread and posts its answer back to the main looper.
 */
package cn.briretix.mp3_recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.briretix.mp3recorder.ErrorHandler;
import com.briretix.mp3recorder.MP3Recorder;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Mp3RecorderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private final String TAG = "Mp3RecorderPlugin";
    /**
     * Upper bound on how long a start or resume reply waits for a positive duration before failing
     * with MP3_RECORD_NO_DATA.
     */
    private static final long START_DATA_TIMEOUT_MS = 3000L;
    /**
     * Gap between polls; with the 3000 ms timeout a start makes roughly 60 duration checks at
     * most.
     */
    private static final long START_DATA_POLL_MS = 50L;

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    private Context context;
    private MP3Recorder recorder;
    /**
     * Starts true and is cleared only after recorder.start() returns; the stop paths set it again.
     * Pausing leaves it false, so a paused recorder still counts as running.
     */
    private boolean recorderStopped = true;
    /**
     * Pending-start state: the deferred reply, the recorder it belongs to and its deadline. All
     * three are set together and reset together by clearPendingStart, so a non-null result means a
     * start is in flight.
     */
    private MethodChannel.Result pendingStartResult;
    private MP3Recorder pendingStartRecorder;
    private long pendingStartDeadlineMs;
    /**
     * Audio session IDs that were already recording before the latest start, so
     * isNewRecordingSilenced only inspects captures that appeared afterwards. Each start replaces
     * this set.
     */
    private Set<Integer> recordingSessionsBeforeStart = new HashSet<>();

    /**
     * At most one of these flags becomes true, which makes ensureRmsLib a one-shot load attempt.
     */
    private static volatile boolean rmsLibLoaded = false;
    private static volatile boolean rmsLibFailed = false;

    /**
     * Called only after ensureRmsLib succeeds; any Throwable it raises is caught on the averageRms
     * worker thread.
     */
    private static native Double nativeAverageRms(String path);

    // Lazily loads libmp3_rms once. A failed load is remembered so later
    // calls return false without retrying.
    private static synchronized boolean ensureRmsLib() {
        if (rmsLibLoaded) return true;
        if (rmsLibFailed) return false;
        try {
            System.loadLibrary("mp3_rms");
            rmsLibLoaded = true;
            return true;
        } catch (UnsatisfiedLinkError e) {
            UpimeLog.e("Mp3RecorderPlugin", "load mp3_rms failed: " + e.toString());
            rmsLibFailed = true;
            return false;
        }
    }

    /**
     * Moves work back to the main looper, so the recorder and pending-start fields are read and
     * written on one thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    ErrorHandler errorHandler = new ErrorHandler() {
        @Override
        public void handleError(int errorCode, String msg) {
            // The body is posted rather than run inline, so pendingStartResult and recorder are
            // only touched on the main thread, whichever thread reports the error.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An error while the current recorder's start is pending becomes that start's
                    // error reply instead of an errorReport event.
                    if (pendingStartResult != null && pendingStartRecorder == recorder) {
                        failPendingStart("MP3_RECORD_START_FAILED",
                                msg != null && !msg.isEmpty() ? msg : "Recorder reported error " + errorCode);
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("errorCode", errorCode);
                    params.put("errorMsg", msg);
                    channel.invokeMethod("errorReport", params);
                }
            });
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side uses.
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "mp3_recorder");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    /**
     * Once this runs, any poll still queued finds nothing pending and exits without replying.
     */
    private void clearPendingStart() {
        pendingStartResult = null;
        pendingStartRecorder = null;
        pendingStartDeadlineMs = 0L;
        recordingSessionsBeforeStart.clear();
    }

    /**
     * Returns the client session IDs of all active recordings. Below Android Q, without a context,
     * or on a RuntimeException it returns an empty set, and then every active recording looks new
     * to isNewRecordingSilenced.
     */
    private Set<Integer> snapshotActiveRecordingSessions() {
        Set<Integer> sessionIds = new HashSet<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context == null) {
            return sessionIds;
        }
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) {
                return sessionIds;
            }
            for (AudioRecordingConfiguration configuration : manager.getActiveRecordingConfigurations()) {
                sessionIds.add(configuration.getClientAudioSessionId());
            }
        } catch (RuntimeException e) {
            UpimeLog.w(TAG, "Unable to query active recording sessions: " + e.toString());
        }
        return sessionIds;
    }

    /**
     * Treats a silenced recording that was not in the pre-start snapshot as a sign that another
     * capture holds the microphone. For example, snapshot {12} and active {12, 40} with 40
     * silenced gives true; if only 12 is silenced it gives false.
     */
    private boolean isNewRecordingSilenced() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context == null) {
            return false;
        }
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager == null) {
                return false;
            }
            for (AudioRecordingConfiguration configuration : manager.getActiveRecordingConfigurations()) {
                if (recordingSessionsBeforeStart.contains(configuration.getClientAudioSessionId())) {
                    continue;
                }
                if (configuration.isClientSilenced()) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            UpimeLog.w(TAG, "Unable to inspect recording state: " + e.toString());
        }
        return false;
    }

    /**
     * Copies the pending result and recorder before clearing the fields, so the error is sent at
     * most once. It stops the recorder only if that recorder is still current and running. With
     * nothing pending it just clears the fields.
     */
    private void failPendingStart(String code, String message) {
        MethodChannel.Result result = pendingStartResult;
        MP3Recorder startingRecorder = pendingStartRecorder;
        clearPendingStart();
        if (startingRecorder != null && startingRecorder == recorder && !recorderStopped) {
            startingRecorder.stop();
            recorderStopped = true;
        }
        if (result != null) {
            UpimeLog.e(TAG, "start failed: " + message);
            result.error(code, message, null);
        }
    }

    /**
     * Each pass checks, in order: cancelled (recorder replaced or stopped), silenced, positive
     * duration (success), deadline passed; otherwise it reposts itself. Because of this order a
     * silenced capture fails even if its duration has already grown. For example, a start at
     * t=1000 ms has its deadline at 4000, so a poll at 4010 with duration 0 fails.
     */
    private void pollForRecordedData() {
        final MethodChannel.Result result = pendingStartResult;
        final MP3Recorder startingRecorder = pendingStartRecorder;
        // A repost that is still queued after the start has finished or failed ends here.
        if (result == null || startingRecorder == null) {
            return;
        }
        if (startingRecorder != recorder || recorderStopped) {
            failPendingStart("MP3_RECORD_START_CANCELLED", "Recorder start was cancelled");
            return;
        }
        if (isNewRecordingSilenced()) {
            failPendingStart("MP3_RECORD_MIC_UNAVAILABLE",
                    "Recorder was silenced by concurrent microphone capture");
            return;
        }
        // A duration above zero is taken as proof that audio data is being written.
        int duration = startingRecorder.getDuration();
        if (duration > 0) {
            clearPendingStart();
            result.success(duration);
            return;
        }
        if (System.currentTimeMillis() >= pendingStartDeadlineMs) {
            failPendingStart("MP3_RECORD_NO_DATA", "No audio data received after recorder start");
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollForRecordedData();
            }
        }, START_DATA_POLL_MS);
    }

    /**
     * Replies with the duration after making sure the recorder is stopped, or 0 if there is no
     * recorder. The recorderStopped guard means stop() runs only once per start.
     */
    private int stopRecorderIfRunning() {
        if (recorder == null) {
            return 0;
        }
        if (recorderStopped) {
            return recorder.getDuration();
        }
        recorder.stop();
        recorderStopped = true;
        return recorder.getDuration();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // After this reply the call falls through the switch without a matching case, so it is
        // answered only once.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        }
        switch (call.method) {
            case "init":
                String path = call.arguments();
                // A waiting start is failed and the old recorder stopped before the recorder is
                // replaced, so the pending reply does not outlive its recorder.
                failPendingStart("MP3_RECORD_START_CANCELLED", "Recorder was reinitialized");
                stopRecorderIfRunning();
                recorder = new MP3Recorder(new File(path));
                // A fresh recorder counts as stopped until start or resume runs.
                recorderStopped = true;
                // Only init attaches the error handler; the cutter branch does not.
                recorder.setErrorHandler(errorHandler);

                int ret = recorder.getDuration();
                UpimeLog.d(TAG, "init " + ret);
                result.success(ret);
                break;
            case "duration":
                UpimeLog.i(TAG, "duration " + recorder);
                if (recorder == null) {
                    result.error("Not initialized yet", null, null);
                }else{
                    result.success(recorder.getDuration());
                }
                break;
            case "start":
                // start and resume share the same handling; the reply is sent
                // once recorded data arrives (see pollForRecordedData).
            case "resume":
                UpimeLog.i(TAG, "start " + recorder);
                if (recorder == null) {
                    result.error("Not initialized yet", null, null);
                }else{
                    // Only one start may wait at a time; a second start or resume during polling
                    // is rejected rather than queued.
                    if (pendingStartResult != null) {
                        result.error("MP3_RECORD_START_IN_PROGRESS",
                                "Recorder is already starting", null);
                        break;
                    }
                    // The recorder is running and not paused, so starting again would do nothing
                    // new; the current duration is returned at once with no polling.
                    if (!recorderStopped && !recorder.isPausing()) {
                        UpimeLog.d(TAG, "start ignored: recorder is already running");
                        result.success(recorder.getDuration());
                        break;
                    }
                    // The snapshot is taken before start(), so the recorder's own session shows up
                    // as new when checked for silencing.
                    recordingSessionsBeforeStart = snapshotActiveRecordingSessions();
                    try {
                        recorder.start();
                        // Set only after start() returns; a start that throws leaves the flag
                        // unchanged.
                        recorderStopped = false;
                    } catch (Exception e){
                        e.printStackTrace();
                        UpimeLog.e(TAG, "start exception: " + e.toString());
                        result.error("Start failed", e.getMessage(), null);
                        break;
                    }
                    // The result is not answered here; pollForRecordedData now owns it.
                    pendingStartResult = result;
                    pendingStartRecorder = recorder;
                    pendingStartDeadlineMs = System.currentTimeMillis() + START_DATA_TIMEOUT_MS;
                    // The first poll runs synchronously, so a recorder that already has data
                    // replies before onMethodCall returns.
                    pollForRecordedData();
                }
                break;
            case "pause":
                UpimeLog.i(TAG, "pause " + recorder);
                if (recorder == null) {
                    result.error("Not initialized yet", null, null);
                }else{
                    // A stopped recorder is not paused; either way the reply is the current
                    // duration.
                    if (!recorderStopped) {
                        recorder.pause();
                    }
                    result.success(recorder.getDuration());
                }
                break;
            case "repair":
                UpimeLog.i(TAG, "repair " + recorder);
                if (recorder == null) {
                    result.error("Not initialized yet", null, null);
                }else{
                    recorder.checkAndRepair();
                    result.success(null);
                }
                break;
            case "cutter":
                String inputPath = call.arguments();
                // Replaces the recorder like init does, but does not cancel a pending start or
                // attach the error handler. A start still polling then sees a different recorder
                // and fails with MP3_RECORD_START_CANCELLED.
                stopRecorderIfRunning();
                recorder = new MP3Recorder(new File(inputPath));
                recorderStopped = true;
                int duration = recorder.getDuration();
                System.out.println("cutter " + duration);
                result.success(duration);
                break;
            case "cut":
                UpimeLog.i(TAG, "cut " + recorder);
                if (recorder == null) {
                    result.error("Not initialized yet", null, null);
                }else{
                    int timeS = call.arguments();;
                    recorder.cut(timeS);
                    result.success(null);
                }
                break;
            case "stop":
                UpimeLog.d(TAG, "stop " + recorder);
                // A waiting start is cancelled first so its reply is an error. This call then
                // replies with the stopped duration, or 0 if init never ran.
                failPendingStart("MP3_RECORD_START_CANCELLED", "Recorder was stopped before data arrived");
                result.success(stopRecorderIfRunning());
                break;
            case "averageRms":
                String rmsPath = call.arguments();
                // A null or empty path answers null at once without loading the native library.
                if (rmsPath == null || rmsPath.isEmpty()) {
                    result.success(null);
                    break;
                }
                // Each call starts its own thread for the native scan, keeping it off the main
                // thread; the answer is posted back through mainHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Double avg = null;
                        try {
                            if (ensureRmsLib()) {
                                avg = nativeAverageRms(rmsPath);
                            }
                        } catch (Throwable t) {
                            // A failed load or a throw from native code both end in a null reply,
                            // so Dart still gets an answer.
                            UpimeLog.e(TAG, "averageRms failed: " + t.toString());
                        }
                        final Double finalAvg = avg;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                result.success(finalAvg);
                            }
                        });
                    }
                }).start();
                break;
            case "getFreeSpace":
                // Space is measured on the app's internal files directory, whatever path the
                // recordings use.
                StatFs stat = new StatFs(context.getFilesDir().getPath());
                long bytesAvailable = stat.getAvailableBytes();
                result.success(bytesAvailable);
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Detaching cancels a waiting start and stops recording before dropping the recorder, so a
        // queued poll finds nothing pending.
        failPendingStart("MP3_RECORD_START_CANCELLED", "Recorder plugin was detached");
        stopRecorderIfRunning();
        recorder = null;
        channel.setMethodCallHandler(null);
    }
}
