/*
 * Stand-in for the live-video SDK's gift type dialog (the SDK is not part of this project): only
 * the gift type picked in it, which its list marks as selected.
 */
package com.fenberix.live.sdk.ui.dialog;

import com.fenberix.live.sdk.gift.protocol.GiftInfo;

public class GiftSubitemMenuDialog {
    public static GiftInfo selectGiftInfo;
}
