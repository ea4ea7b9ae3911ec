/*
 * Stand-in for com.aliyun.player.IPlayer of the Aliyun player SDK (not the library): the player's
 * controls and listeners.
 */
package com.aliyun.player;

import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {
    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    void setSurface(Surface surface);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }
}
