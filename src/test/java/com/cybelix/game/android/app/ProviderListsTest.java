/*
 * Checks what the payment exports report from the game's settings: which providers the current SIM
 * operator allows, the list of extra providers, the login and exit providers, the logout flag and
 * one provider's extension string.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;

public class ProviderListsTest extends GameTestBase {
    @Test
    public void answersFromTheSettings() {
        startGame();
        setSim("46000");
        assertArrayEquals(new int[] {20, 24, 30}, PaymentJavaExports.getDeviceSupportedProviders());
        assertArrayEquals(new int[] {100, 101, 102, 103, 104, 105, 106, 107},
                PaymentJavaExports.getDpaySupportedProviders());
        assertEquals(0, PaymentJavaExports.getPaymentLoginProvider());
        assertEquals(0, PaymentJavaExports.getPaymentExitProvider());
        assertFalse(PaymentJavaExports.isNeedThirdLogout());
        assertEquals("ver:1", PaymentJavaExports.getPaymentExtendStr(22));
    }

    @Test
    public void carrierProvidersOnlyOnTheirCarriersSim() {
        // The UniconProviders list is narrowed to one entry, which appears in the device list as
        // 107 only under SIM 46001.
        settings().setProperty("UniconProviders", "PayOrder_Dpay_WPay");
        settings().setProperty("PaymentProviders",
                "Provider_Not_Selected,PayOrder_MMBilling,PayOrder_CTEStore,PayOrder_Dpay_WPay,Payorder_UpmpPay");
        startGame();
        setSim("46003");
        assertArrayEquals(new int[] {22, 24}, PaymentJavaExports.getDeviceSupportedProviders());
        setSim("46001");
        assertArrayEquals(new int[] {107, 24}, PaymentJavaExports.getDeviceSupportedProviders());
        // With no operator only provider 24 is left, the one id present under all three SIMs.
        setSim("");
        assertArrayEquals(new int[] {24}, PaymentJavaExports.getDeviceSupportedProviders());
    }
}
