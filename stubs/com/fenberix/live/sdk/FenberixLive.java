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

import com.fenberix.live.sdk.activity.UserInfoActivity;
import com.fenberix.live.sdk.constant.LiveConstants;
import com.fenberix.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.fenberix.live.sdk.interfaces.logic.model.UserInfo;
import com.fenberix.live.sdk.ui.widget.RoomLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
        if (mUserInfo != null) {
            mUserInfo.setNickName(nickname);
        }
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

    // The user-info screen's requests. Each reply reaches UserInfoActivity's handler as the
    // message it reads: 38 wealth (no medal here), 48 the changed user, 49 the upload's state.

    public void queryMineWealth(String type) {
        replyToUserInfoScreen(38, 0, new QueryUserWealthResp(
                LiveConstants.RESULT_REQ_OK,
                new QueryUserWealthResp.Medal(null)));
    }

    /** Changes the values given (null keeps one) and answers with the user. */
    public void modifyUserInfo(String iconUrl, String nickName, Byte sex) {
        if (mUserInfo == null) {
            return;
        }
        if (iconUrl != null) {
            mUserInfo.setIconUrl(iconUrl);
        }
        if (nickName != null) {
            mUserInfo.setNickName(nickName);
        }
        if (sex != null) {
            mUserInfo.setSex(sex);
        }
        replyToUserInfoScreen(48, 0, mUserInfo);
    }

    /** Reads the picture: answers 0 with its path when it can be read, -1 when not. */
    public void upLoadPic(String type, String path, String flag) {
        try {
            Files.readAllBytes(new File(path).toPath());
            replyToUserInfoScreen(49, 0, path);
        } catch (IOException e) {
            replyToUserInfoScreen(49, -1, null);
        }
    }

    private static void replyToUserInfoScreen(int what, int state, Object obj) {
        UserInfoActivity screen =
                UserInfoActivity.mActivity;
        if (screen != null) {
            screen.handler.obtainMessage(what, state, 0, obj).sendToTarget();
        }
    }
}
