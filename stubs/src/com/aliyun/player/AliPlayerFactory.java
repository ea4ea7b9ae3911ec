/*
 * Stand-in for com.aliyun.player.AliPlayerFactory of the Aliyun player SDK (not the library). The
 * player decodes nothing (the SDK's native decoder is not here): prepare accepts a source with a
 * stream URL (artc, rtmp, http, https or file) and reports it prepared, or reports an error for a
 * missing or unsupported URL, on the main looper as the SDK does. start, pause and stop only keep
 * the playing state.
 */
package com.aliyun.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

import java.util.Arrays;
import java.util.List;

public final class AliPlayerFactory {
    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new LocalPlayer();
    }

    private static final class LocalPlayer implements AliPlayer {
        private static final List<String> SCHEMES = Arrays.asList("artc", "rtmp", "http", "https", "file");
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private UrlSource source;
        private OnPreparedListener preparedListener;
        private OnErrorListener errorListener;
        private boolean prepared;
        private boolean playing;
        private boolean released;

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
            prepared = false;
            playing = false;
        }

        @Override
        public void prepare() {
            String uri = source == null ? null : source.getUri();
            if (uri == null || uri.trim().isEmpty()) {
                fail(ErrorCode.ERROR_SOURCE_EMPTY, "No source to play");
                return;
            }
            String scheme = Uri.parse(uri).getScheme();
            if (scheme == null || !SCHEMES.contains(scheme.toLowerCase())) {
                fail(ErrorCode.ERROR_SOURCE_UNSUPPORTED, "Unsupported source: " + uri);
                return;
            }
            mainHandler.post(() -> {
                if (!released) {
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                }
            });
        }

        private void fail(ErrorCode code, String message) {
            final ErrorInfo info = new ErrorInfo();
            info.setCode(code);
            info.setMsg(message);
            mainHandler.post(() -> {
                if (!released && errorListener != null) {
                    errorListener.onError(info);
                }
            });
        }

        @Override
        public void start() {
            playing = prepared;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void stop() {
            playing = false;
            prepared = false;
        }

        @Override
        public void release() {
            stop();
            released = true;
            mainHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void setSurface(Surface surface) {
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
        }
    }
}
