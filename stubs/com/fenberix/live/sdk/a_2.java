/*
 * Stand-in for the live-video SDK's internal entry (the SDK is not part of this project): the
 * nickname setter under its other name, passed on to FenberixLive.setNickname.
 */
package com.fenberix.live.sdk;

public class a_2 {
    private final FenberixLive live;

    private a_2(FenberixLive live) {
        this.live = live;
    }

    /** Null until the SDK is set up. */
    public static a_2 a() {
        FenberixLive live = FenberixLive.getInstance();
        return live == null ? null : new a_2(live);
    }

    public void a(String nickname, boolean notify) {
        live.setNickname(nickname, notify);
    }
}
