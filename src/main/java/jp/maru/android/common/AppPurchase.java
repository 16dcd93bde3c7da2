package jp.maru.android.common;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingHelper.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * In-app purchases through the store's billing helper. The outcome goes to the native game on the
 * GL thread: checkReceipt for a paid or owned purchase, buyCancel otherwise.
 */
public class AppPurchase {
    // The request code of the store's purchase screen; its results go to mHelper.
    public static final int REQUEST_CODE_PURCHASE = 10001;

    private static AppPurchase _instance = null;

    public BillingHelper mHelper;

    private AppPurchase(Cocos2dxActivity activity) {
        mHelper = new BillingHelper(activity);
    }

    public static AppPurchase sharedInstance() {
        if (_instance == null) {
            _instance = new AppPurchase(Cocos2dxActivity.mActivity);
        }
        return _instance;
    }

    public static void releaseInstance() {
        if (_instance != null) {
            _instance.mHelper.dispose();
            _instance.mHelper = null;
            _instance = null;
        }
    }

    /**
     * Starts the store's purchase of the item that tag names.
     */
    public static void purchase(int tag) {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        String productId = activity.getPackageName() + ".item" + tag;
        sharedInstance().mHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_PURCHASE,
                new BillingHelper.OnPurchaseFinishedListener() {
                    public void onPurchaseFinished(Purchase purchase) {
                        if (purchase != null) {
                            _checkReceipt(purchase);
                        } else {
                            activity.runOnGLThread(new Runnable() {
                                public void run() {
                                    NativeCodeFromJava.buyCancel();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Hands each purchase the user owns to the game.
     */
    public static void bootPurchaseCheck() {
        for (Purchase purchase : sharedInstance().mHelper.queryOwnedPurchases()) {
            _checkReceipt(purchase);
        }
    }

    private static void _checkReceipt(final Purchase purchase) {
        Cocos2dxActivity.mActivity.runOnGLThread(new Runnable() {
            public void run() {
                NativeCodeFromJava.checkReceipt(purchase.getSignature(), purchase.getData());
            }
        });
    }
}
