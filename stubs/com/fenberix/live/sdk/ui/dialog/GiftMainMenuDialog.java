/*
 * Stand-in for the live-video SDK's gift menu dialog (the SDK is not part of this project): only
 * the gift picked in it, which its list marks as selected.
 */
package com.fenberix.live.sdk.ui.dialog;

import com.fenberix.live.sdk.gift.protocol.GiftInfo;

public class GiftMainMenuDialog {
    public static GiftInfo selectGiftInfo;
}
