/*
 * Stand-in for the native game (libcocos2dcpp), which is not in this repo: a Robolectric shadow of
 * NativeCodeFromJava. It records each call the Java side makes into the game, with its arguments,
 * for tests to read; existOpenGLView is false unless a test sets it; localizeMessage(n) gives a
 * placeholder text naming n.
 */
package jp.maru.android.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCodeFromJava.class)
public class ShadowNativeCodeFromJava {
    /** Each call as "name(arg, ...)", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static boolean openGLView = false;

    /** Clears what was recorded; tests call it before each test. */
    public static void reset() {
        calls.clear();
        openGLView = false;
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    @Implementation
    public static void backPressedBridgeCpp() {
        record("backPressedBridgeCpp");
    }

    @Implementation
    public static void setRegistrationId(String registrationId) {
        record("setRegistrationId", registrationId);
    }

    @Implementation
    public static void postedTweet() {
        record("postedTweet");
    }

    @Implementation
    public static void reviewYes() {
        record("reviewYes");
    }

    @Implementation
    public static void buyCancel() {
        record("buyCancel");
    }

    @Implementation
    public static void checkReceipt(String signature, String data) {
        record("checkReceipt", signature, data);
    }

    @Implementation
    public static void changeStatusToInvalidForegroundRequest() {
        record("changeStatusToInvalidForegroundRequest");
    }

    @Implementation
    public static String localizeMessage(int number) {
        if (number == 96 || number == 97) {
            return "message " + number + ": level %d %s %s";
        }
        return "message " + number;
    }

    @Implementation
    public static boolean existOpenGLView() {
        return openGLView;
    }
}
