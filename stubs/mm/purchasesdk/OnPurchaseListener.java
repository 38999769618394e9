/*
 * Stand-in for the China Mobile MM billing SDK's listener (outside code): what the SDK reports
 * back to the game.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();

    void onInitFinish(String code);

    void onBillingFinish(String code, HashMap<String, Object> info);

    void onQueryFinish(String code, HashMap<String, Object> info);

    void onUnsubscribeFinish(String code);
}
