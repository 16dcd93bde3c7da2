/*
 * Stand-in for the in-app billing helper that talks to the store (store service). No store is
 * reached: a purchase flow is answered, a moment later, with the store's "not paid" result, and
 * the user owns nothing. Only a paid store answer handed to handleActivityResult for a pending
 * flow, which only a test's own call gives, makes a purchase go through; the user then owns it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    public static final String RESPONSE_PURCHASE_DATA = "PURCHASE_DATA";
    public static final String RESPONSE_DATA_SIGNATURE = "DATA_SIGNATURE";

    /** Told the outcome of a purchase flow: the purchase, or null when it was not paid. */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(Purchase purchase);
    }

    public static class Purchase {
        private final String _signature;
        private final String _data;

        Purchase(String signature, String data) {
            _signature = signature;
            _data = data;
        }

        public String getSignature() {
            return _signature;
        }

        public String getData() {
            return _data;
        }
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> _owned = new ArrayList<Purchase>();
    private int _requestCode = -1;
    private OnPurchaseFinishedListener _pending = null;

    public BillingHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String productId, final int requestCode,
            OnPurchaseFinishedListener listener) {
        _requestCode = requestCode;
        _pending = listener;
        // The store's answer: not paid.
        _handler.post(new Runnable() {
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /** Takes only the results of its own request code; answers whether it took this one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != _requestCode) {
            return false;
        }
        OnPurchaseFinishedListener listener = _pending;
        _pending = null;
        if (listener != null) {
            Purchase purchase = null;
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getStringExtra(RESPONSE_PURCHASE_DATA) != null) {
                purchase = new Purchase(data.getStringExtra(RESPONSE_DATA_SIGNATURE),
                        data.getStringExtra(RESPONSE_PURCHASE_DATA));
                _owned.add(purchase);
            }
            listener.onPurchaseFinished(purchase);
        }
        return true;
    }

    public List<Purchase> queryOwnedPurchases() {
        return new ArrayList<Purchase>(_owned);
    }

    public void dispose() {
        _pending = null;
        _handler.removeCallbacksAndMessages(null);
    }
}
