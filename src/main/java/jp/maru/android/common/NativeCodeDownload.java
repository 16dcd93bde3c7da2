/*
 * Resolves two app-specific external directories, "image" and "item_image", through
 * ExternalStorageUtil using the Cocos2d-x activity's context. It creates them on demand and
 * reports whether a named file exists in either one. The paths are looked up again on every call
 * rather than cached, and Cocos2dxActivity.mActivity must already be set before any method here
 * runs.
 */
package jp.maru.android.common;

import android.os.Environment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeDownload {
    /**
     * True only when the state is MEDIA_MOUNTED, so a read-only mount reports false.
     */
    public static boolean enabledSDCard() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The do/while(false) block lets each failed step break straight to the return with isCreated
     * still false. The result is true only when both directories exist afterwards, and a null path
     * from either lookup fails at once.
     */
    public static boolean createResourceDownloadDir() {
        boolean isCreated = false;
        
        // image
        do {
            String rootDir = getPath_image();
            String itemRootDir = getPath_item_image();
            if (rootDir == null || itemRootDir == null) {
                break;
            }
            File f = new File(rootDir);
            if (!f.exists()) {
                // The outcome of mkdir is not checked directly; the exists recheck decides
                // success.
                ExternalStorageUtil.mkdir(Cocos2dxActivity.mActivity, rootDir);
                // 再確認
                if (!f.exists()) {
                    break;
                }
            }
            f = new File(itemRootDir);
            if (!f.exists()) {
                ExternalStorageUtil.mkdir(Cocos2dxActivity.mActivity, itemRootDir);
                // 再確認
                if (!f.exists()) {
                    break;
                }
            }
            
            isCreated = true;
            
        } while (false);

        return isCreated;
    }

    private static String getPath_image() {
        return ExternalStorageUtil.getExternalFilesDir(Cocos2dxActivity.mActivity.getApplicationContext(), "image");
    }

    public static boolean existsFile(String filename) {
        // The name is joined with a slash, so it is relative to the image directory; e.g. "a.png"
        // resolves to <image dir>/a.png.
        String filePath = getPath_image() + "/" + filename;
        File f = new File(filePath);
        return f.exists();
    }

    public static String getSavePath() {
        return getPath_image();
    }

    private static String getPath_item_image() {
        return ExternalStorageUtil.getExternalFilesDir(Cocos2dxActivity.mActivity.getApplicationContext(), "item_image");
    }

    public static boolean existsItemFile(String filename) {
        String filePath = getPath_item_image() + "/" + filename;
        File f = new File(filePath);
        return f.exists();
    }

    public static String getItemSavePath() {
        return getPath_item_image();
    }
}
