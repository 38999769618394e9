/*
 * Stand-in for the live-video SDK's entry point. The real SDK talks to a live-video service and
 * renders video; neither is part of this project. This one keeps what the game sets and answers
 * through LvieListener on the main thread: init completes, and a binding succeeds for the uid given,
 * after which the shown room logs in.
 */
package com.fenberix.live.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenberix.live.sdk.interfaces.logic.model.UserInfo;
import com.fenberix.live.sdk.ui.widget.RoomLayout;

public class FenberixLive {
    public static double liveScreenRatio = 0.5;

    private static FenberixLive sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LvieListener mListener;
    private boolean mVideoDefaultClosed;
    private String mNickname;
    private UserInfo mUserInfo;

    private FenberixLive(LvieListener listener) {
        mListener = listener;
    }

    public static FenberixLive getInstance(Activity activity, String appId, int width, int height,
            LvieListener listener, boolean landscape, boolean debug) {
        final FenberixLive live = new FenberixLive(listener);
        sInstance = live;
        live.mHandler.post(new Runnable() {
            @Override
            public void run() {
                live.mListener.initComplete();
            }
        });
        return live;
    }

    public static FenberixLive getInstance() {
        return sInstance;
    }

    public static void onResume(Activity activity) {
    }

    public void setVideoDefaultState(boolean closed) {
        mVideoDefaultClosed = closed;
    }

    public void binding(final String uid) {
        mUserInfo = new UserInfo(uid);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onBindingResp(0, uid);
                RoomLayout.loginShownRoom();
            }
        });
    }

    public void setNickname(String nickname, boolean notify) {
        mNickname = nickname;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getThirdUserName() {
        return mNickname;
    }

    public void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
