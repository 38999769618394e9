/*
 * Stand-in for the live-video SDK's room listener (the SDK is not part of this project): the room
 * view reports the result of its room login.
 */
package com.fenberix.live.sdk.ui.widget;

public interface OnRoomListener {
    void onLoginRoomResp(int rescode, String roomName);
}
