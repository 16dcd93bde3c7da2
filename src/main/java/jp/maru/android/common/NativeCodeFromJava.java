/*
 * Declares JNI entry points into the native game code. Every method is native, so each call
 * crosses into C++ and can only succeed once the native library is loaded. The Java side uses them
 * to forward events and to fetch values such as localized strings and window sizes.
 */
package jp.maru.android.common;

public class NativeCodeFromJava {
    public static native void backPressedBridgeCpp();

    public static native void setRegistrationId(String registrationId);

    public static native void end();

    public static native void postedTweet();

    public static native void reviewYes();

    public static native void buyCancel();

    public static native void notificationFriendRequest(String addFriendId, String recommendId);

    public static native void checkReceipt(String signature, String data);

    public static native int getInAppWindowSizeWidth();

    public static native int getInAppWindowSizeHeight();

    public static native float getAspectRatio();

    public static native void changeStatusToInvalidForegroundRequest();

    /**
     * Takes a numeric message id; NativeCodeCamera passes fixed ids for its save-result alerts.
     */
    public static native String localizeMessage(int number);

    public static native boolean existOpenGLView();
}
