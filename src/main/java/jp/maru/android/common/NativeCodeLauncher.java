/*
 * Static bridge that the Cocos2d-x game calls into for platform features: dialogs, store pages,
 * rankings, web views, clipboard, sharing, purchases and version tracking. Nearly every method
 * reads Cocos2dxActivity.mActivity, so that activity must be set before any call. Those that touch
 * views or start activities post their work with runOnUiThread and return at once, before the work
 * runs. One custom web view is kept in a static field and reused by every later open, show, hide
 * or close. A "versionCode" entry in private preferences links setVersionCode and isNewVersion
 * across launches.
 */
package jp.maru.android.common;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.zalleno.android.fishgarden.FishGarden;
import jp.zalleno.android.fishgarden.R;
import jp.maru.android.appnotifier.AppNotifier;
import jp.maru.scorecenter.ScoreCenter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeLauncher {
    private static final String SCORE_BOARD_ID = "jp.zalleno.android.fishgarden_scoreboard1";
    private static final String SHARED_IMAGES_AUTHORITY = "jp.zalleno.android.fishgarden.fileprovider";
    private static final String SHARED_IMAGES_PATH = "shared_images";

    /**
     * Created lazily by openCustomWebView and never reset to null, so close, hide and show act on
     * the first instance made.
     */
    public static CustomWebView _customWebViewInstance = null;
    /**
     * Passed as the second and third format arguments of the share message in _postSns, after the
     * level.
     */
    private static String SNS_IOS_URL = "https://goo.gl/Zhihal";
    private static String SNS_ANDROID_URL = "https://goo.gl/GJBwjD";

    public static void showReviewAlert() {
    }

    /**
     * Builds the dialog inside the posted runnable because it must be created and shown on the UI
     * thread. The positive button calls showApps; the negative button has no listener, so it only
     * dismisses the dialog.
     */
    public static void showMargeAppsAlert() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;

        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(NativeCodeFromJava.localizeMessage(65));
                builder.setPositiveButton(NativeCodeFromJava.localizeMessage(75), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showApps();
                    }
                });
                builder.setNegativeButton(NativeCodeFromJava.localizeMessage(76), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public static void showApps() {
        // Runs on the calling thread before the activity launch is posted, so the status change
        // happens before the new screen can open.
        NativeCodeFromJava.changeStatusToInvalidForegroundRequest();
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;

        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                activity.startActivity(new Intent(activity, MaruAppsActivity.class));
            }
        });
    }

    public static void showRankings() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ScoreCenter scoreCenter = ScoreCenter.getInstance();
                scoreCenter.show();
            }
        });
    }

    /**
     * The score is sent as its decimal string, for example 1200 becomes "1200", to the fixed
     * SCORE_BOARD_ID board.
     */
    public static void reportScore(final long score) {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ScoreCenter scoreCenter = ScoreCenter.getInstance();
                scoreCenter.postScore(SCORE_BOARD_ID, String.valueOf(score));
            }
        });
    }

    public static void preloadAppNotifier() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AppNotifier.preload(activity);
            }
        });
    }

    public static void showAppNotifier() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AppNotifier.show(activity);
            }
        });
    }

    public static long getSystemUptime() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep; integer division
        // truncates, so 12,345 ms gives 12.
        return SystemClock.elapsedRealtime() / 1000;
    }

    public static void checkCompletedAchievement() {
    }

    public static void reportAchievement(String key, float progress) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean copyClipBoard(final String value) {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Devices at API level 11 or higher use ClipData with a label; older ones use the
                // text-only clipboard service registered under the same name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("f-code", value);
                    clipboard.setPrimaryClip(clipData);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(value);
                }
            }
        });
        return true;
    }

    public static void initPush() {
    }

    public static void purchase(int tag) {
        AppPurchase.purchase(tag);
    }

    public static void review() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Notified before the store page opens; versionup opens the same page without this
                // call.
                NativeCodeFromJava.reviewYes();
                // A market: URI with the running package name; startActivity throws
                // ActivityNotFoundException if no app handles it.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    public static void versionup() {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    public static void setIconBadgeNumber(int num) {
    }

    public static float getOSVersion() {
        // The API level widened to float, for example 28 becomes 28.0.
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getAppVersion() {
        Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        PackageManager pm = activity.getPackageManager();
        // Stays empty if the package lookup throws.
        String version = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void initPaymentObserver() {
        AppPurchase.bootPurchaseCheck();
    }

    public static void openWebView(final String url, final String title) {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, FullScreenWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * perX is never used, and the sizes only take effect on the first call, when the instance is
     * created; later calls just load the new URL into the existing view.
     */
    public static void openCustomWebView(String url, float perX, float perY, float perW, float perH) {
        if (NativeCodeLauncher._customWebViewInstance == null) {
            NativeCodeLauncher._customWebViewInstance = new CustomWebView(perW, perH, perY);
        }
        NativeCodeLauncher._customWebViewInstance.start(url);
    }

    /**
     * Like hideCustomWebView and showCustomWebView, this does nothing if openCustomWebView has
     * never been called.
     */
    public static void closeCustomWebView() {
        if (NativeCodeLauncher._customWebViewInstance != null) {
            NativeCodeLauncher._customWebViewInstance.close();
        }
    }

    public static void hideCustomWebView() {
        if (NativeCodeLauncher._customWebViewInstance != null) {
            NativeCodeLauncher._customWebViewInstance.hide();
        }
    }

    public static void showCustomWebView() {
        if (NativeCodeLauncher._customWebViewInstance != null) {
            NativeCodeLauncher._customWebViewInstance.show();
        }
    }

    /*
     * Counts non-overlapping occurrences of pattern in str.
     */
    public static int stringFindCount(String str, String pattern) {
        // Each match advances the search past the whole pattern, so "aaaa" with "aa" finds 0,
        // resumes at 2, finds 2, resumes at 4 and stops with a count of 2.
        int findCount = 0;
        int i = str.indexOf(pattern);

        if (i != -1) {
            ++findCount;
            int patternLength = pattern.length();
            i += patternLength;
            while (i != -1) {
                i = str.indexOf(pattern, i);
                if (i != -1) {
                    ++findCount;
                    i += patternLength;
                }
            }
        }
        return findCount;
    }

    public static String stringReplace(String str, String from, String to) {
        return str.replace(from, to);
    }

    public static String urlEncode(String str) {
        String encodeString = "";
        try {
            // URLEncoder produces form encoding; the replacements turn it into percent-encoding,
            // so "a b*~" first becomes "a+b*%7E" and then "a%20b%2A~".
            encodeString = URLEncoder.encode(str, "UTF-8")
                                .replace("+", "%20")
                                .replace("*", "%2A")
                                .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }

        // Empty if UTF-8 is reported as unsupported, because the exception is swallowed.
        return encodeString;
    }

    public static void releaseMemory() {
        System.gc();
    }

    public static boolean isSettingJapanese() {
        Locale locale = Locale.getDefault();
        // Only an exact match with language "ja" and country "JP" counts; plain "ja" or "ja_JP"
        // with a variant returns false.
        return Locale.JAPAN.equals(locale);
    }

    public static boolean isSimulator() {
        String product = android.os.Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            // Matches "sdk" exactly, or any product containing "_sdk", "sdk_" or "vbox"; for
            // example "sdk_gphone_x86" matches through "sdk_".
            isEmulator = product.equals("sdk") || product.contains("_sdk") ||
                         product.contains("sdk_") || product.contains("vbox");
        }
        return isEmulator;
    }

    public static void twitter(String filePath, final int level) {
        // The two entry points differ only in the request code handed to startActivityForResult,
        // which lets the activity tell their results apart.
        NativeCodeLauncher._postSns(filePath, level, 555);
    }

    public static void facebook(String filePath, final int level) {
        NativeCodeLauncher._postSns(filePath, level, 666);
    }

    public static boolean checkStragePermission() {
        // The cast fails with ClassCastException if the running activity is not a FishGarden.
        FishGarden activity = (FishGarden)Cocos2dxActivity.mActivity;
        return activity.permissionStorage();
    }

    private static void _postSns(final String filePath, final int level, final int requestCode) {
        final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        Cocos2dxActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                String message = null;
                boolean existPic = false;
                // An empty path selects text-only sharing. Both message templates take the level
                // and the two links as format arguments, in that order.
                if (filePath.length() > 0) {
                    existPic = true;
                    message = String.format(NativeCodeFromJava.localizeMessage(96), level, SNS_IOS_URL, SNS_ANDROID_URL);
                } else {
                    message = String.format(NativeCodeFromJava.localizeMessage(97), level, SNS_IOS_URL, SNS_ANDROID_URL);
                }

                if (!existPic) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    try {
                        // Any failure from here on, in reading, writing or building the URI, is
                        // caught below and falls back to the same text-only share.
                        byte[] imageData = readFileToByte(filePath);

                        // The image is copied to one fixed file name in the public Pictures
                        // folder, so each share overwrites the previous copy.
                        File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File saveFile = new File(savePath, "fishgarden_screenshot.jpeg");

                        // The folder must exist before the output stream opens, or the open fails;
                        // mkdir creates only this last folder level.
                        if (!savePath.exists()) {
                            savePath.mkdir();
                        }
                        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                            fos.write(imageData);
                        }

                        FileShare shareHelper = new FileShare(activity);
                        File sharedImage = shareHelper.share(saveFile, SHARED_IMAGES_PATH);
                        // The authority must match the FileProvider declared for the app, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri sharedImageUri = FileProvider.getUriForFile(activity, SHARED_IMAGES_AUTHORITY, sharedImage);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
                        // Lets the receiving app read the content URI without storage permission
                        // of its own.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        activity.startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }
        });
    }

    /**
     * ファイルをbyte[]にして読み込む.
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static byte[] readFileToByte(String path) throws Exception {
        // A one-byte buffer makes read return 1 until the end of the file and then -1, so each
        // pass copies one byte; an empty file gives an empty array.
        byte[] b = new byte[1];

        FileInputStream fis = new FileInputStream(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (fis.read(b) > 0) {
            baos.write(b);
        }
        baos.close();
        fis.close();
        return baos.toByteArray();
    }

    public static boolean enableGooglePlayServices() {
        Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        int nStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS, such as missing or needing an update, returns false.
        return nStatus == ConnectionResult.SUCCESS;
    }

    public static int getCurrentVersionCode() {
        // Returned unchanged if the package lookup throws.
        int result = 1;
        Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setVersionCode(int versionCode) {
        Context context = Cocos2dxActivity.mActivity;
        SharedPreferences pref = context.getSharedPreferences("gcmexample", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("versionCode", versionCode);
        // commit writes synchronously, so an isNewVersion call made right after sees the new
        // value.
        editor.commit();
    }

    public static boolean isNewVersion(int currentVersionCode) {
        Context context = Cocos2dxActivity.mActivity;
        SharedPreferences pref = context.getSharedPreferences("gcmexample", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been stored, so on first launch any positive code counts
        // as new. With 3 stored, 4 returns true and 3 returns false.
        int oldVersionCode = pref.getInt("versionCode", 0);

        return currentVersionCode > oldVersionCode;
    }
}
