/*
 * Stand-in for the live-video SDK's UI constants (the SDK is not part of this project): the folder
 * where gift icons are kept.
 */
package com.fenberix.live.sdk.ui.constants;

import com.fenberix.live.sdk.interfaces.a.c;

public class DemoConstants {
    public static final String gift_path = c.b().i() + "/live/gift";
}
