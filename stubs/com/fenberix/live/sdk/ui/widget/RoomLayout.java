/*
 * Stand-in for the live-video SDK's room view (the SDK is not part of this project). The real one
 * logs into a room of the live-video service and renders its video on this surface; this one
 * renders nothing. It keeps the state the game sets, logs into a room once it is shown and a user
 * is bound, and puts the room's recharge button into the layout given to setParams.
 */
package com.fenberix.live.sdk.ui.widget;

import android.content.Context;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class RoomLayout extends SurfaceView {
    private static final String ROOM_NAME = "Live room 1";

    public interface OnVideoStateListener {
        void onOpenFullScreen();

        void onCloseFullScreen();

        void onClickRecharge();
    }

    private static RoomLayout sShownRoom;

    private OnVideoStateListener mVideoStateListener;
    private OnRoomListener mRoomListener;
    private boolean mShown;
    private boolean mAudioAndVideoClosed;
    private boolean mVideoClosed;
    private boolean mCanChangeRoom = true;
    private boolean mCloseLoginRoomSucceedToast;

    public RoomLayout(Context context) {
        super(context);
    }

    /* Called by the SDK on the main thread once a user is bound: the shown room logs in. */
    public static void loginShownRoom() {
        if (sShownRoom != null && sShownRoom.mRoomListener != null) {
            sShownRoom.mRoomListener.onLoginRoomResp(0, ROOM_NAME);
        }
    }

    public void showRoomView() {
        mShown = true;
        sShownRoom = this;
    }

    public void destoryRoomView() {
        mShown = false;
        if (sShownRoom == this) {
            sShownRoom = null;
        }
    }

    public void setAudioAndVideoState(boolean closed) {
        mAudioAndVideoClosed = closed;
    }

    public void setVideoState(boolean closed) {
        mVideoClosed = closed;
    }

    public void setParams(LinearLayout contentLayout, Display display) {
        Button recharge = new Button(getContext());
        recharge.setText("Recharge");
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoStateListener != null) {
                    mVideoStateListener.onClickRecharge();
                }
            }
        });
        contentLayout.addView(recharge);
    }

    public void setCanChangeRoom(boolean canChange) {
        mCanChangeRoom = canChange;
    }

    public void setCloseLoginRoomSucceedToast(boolean close) {
        mCloseLoginRoomSucceedToast = close;
    }

    public void setOnVideoStateListener(OnVideoStateListener listener) {
        mVideoStateListener = listener;
    }

    public void setOnRoomListener(OnRoomListener listener) {
        mRoomListener = listener;
    }
}
