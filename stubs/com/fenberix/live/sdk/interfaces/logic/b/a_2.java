/*
 * Stand-in for the live-video SDK's edit-dialog listener (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.logic.b;

import android.view.View;

public interface a_2 {
    void onClick(View view, boolean isYes, String text);
}
