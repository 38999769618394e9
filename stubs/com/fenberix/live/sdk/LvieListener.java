/*
 * Stand-in for the live-video SDK's listener interface (the SDK is not part of this project): the
 * callbacks the SDK makes to the game.
 */
package com.fenberix.live.sdk;

import android.os.Handler;

import com.fenberix.live.sdk.interfaces.logic.model.UserGiveGiftResp;

public interface LvieListener {
    void initComplete();

    void onBindingResp(int rescode, String param);

    void onUserGiveGiftResp(int rescode, String param, UserGiveGiftResp resp);

    void onDisconnectedNotify();

    void onGetCurrencyBalanceInfo(Handler handler, int what);
}
