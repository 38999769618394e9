/*
 * Checks that the provider picker lists each offered id by its settings name, in the order given,
 * and hands the engine the id of the clicked row.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SelectProviderTest extends GameTestBase {
    @Test
    public void showsProvidersByNameAndHandsThePickToTheEngine() throws Exception {
        startGame();
        PaymentJavaExports.selectProvider(new int[] {22, 24}, buy("1:2:3"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"PayOrder_CTEStore", "Payorder_UpmpPay"},
                shadowOf(dialog).getItems());
        // Row 1 is the second id passed in, so the engine gets 24.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Arrays.asList("selected 24"), engine(1));
    }
}
