/*
 * Robolectric tests of the purchase path from NativeCodeLauncher into AppPurchase, with native
 * callbacks recorded by ShadowNativeCodeFromJava. An unpaid purchase reports buyCancel and leaves
 * nothing owned; a paid one reports checkReceipt at once and again from the boot check.
 */
package jp.maru.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingHelper;

import java.util.Arrays;

import jp.zalleno.android.fishgarden.FishGarden;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPurchaseTest {
    @Before
    public void launch() {
        ShadowNativeCodeFromJava.reset();
        // Disposes any helper from an earlier test, so the next sharedInstance call builds a fresh
        // one with no purchases carried over.
        AppPurchase.releaseInstance();
        Robolectric.buildActivity(FishGarden.class).setup();
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNothingIsOwned() {
        NativeCodeLauncher.purchase(2);
        // Drains queued main-looper work so callbacks posted by the purchase are recorded before
        // the owned-purchase check.
        shadowOf(Looper.getMainLooper()).idle();
        NativeCodeLauncher.initPaymentObserver();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cancel: with nothing owned, initPaymentObserver adds no receipt.
        assertEquals(Arrays.asList("buyCancel()"), ShadowNativeCodeFromJava.calls);
    }

    @Test
    public void paidPurchaseIsOwnedAndReportedAgainAtBoot() {
        NativeCodeLauncher.purchase(2);
        Intent paid = new Intent()
                .putExtra(BillingHelper.RESPONSE_PURCHASE_DATA, "data2")
                .putExtra(BillingHelper.RESPONSE_DATA_SIGNATURE, "sig2");
        // Feeds the purchase screen's result to the helper under AppPurchase's request code; true
        // means the helper took it.
        assertTrue(AppPurchase.sharedInstance().mHelper.handleActivityResult(
                AppPurchase.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, paid));
        NativeCodeLauncher.initPaymentObserver();
        shadowOf(Looper.getMainLooper()).idle();
        // Two identical receipts: one from finishing the purchase, one from the boot check of
        // owned purchases.
        assertEquals(Arrays.asList("checkReceipt(sig2, data2)", "checkReceipt(sig2, data2)"),
                ShadowNativeCodeFromJava.calls);
    }
}
