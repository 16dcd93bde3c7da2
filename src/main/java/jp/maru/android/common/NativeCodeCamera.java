/*
 * Copies an image file into the shared public Pictures directory under a timestamped JPEG name and
 * asks the media scanner to index it so gallery apps can list it. It then posts an OK-only alert
 * to the Cocos2d-x activity's UI thread to report success or failure, with text fetched from
 * native code through localizeMessage. The permission pair are stubs: the check does nothing and
 * the query reports the permission as granted.
 */
package jp.maru.android.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeCamera {
    // /////////////////////////////////////
    // Permission CAMERA
    // /////////////////////////////////////
    public static void checkPermissionCameraRole() {
    }

    public static boolean checkedPermissionCameraRole() {
        return true;
    }

    /**
     * An empty path does nothing at all, with no file and no dialog. Any exception from reading,
     * writing, scanning or the activity lookup lands in the catch block, which shows the failure
     * alert instead.
     */
    public static void saveImage(String filePath) {
        //filePath  保存する画像のファイルパス
        if (filePath.length() != 0) {
            try {
                //ファイル読み込み
                byte[] imageData = NativeCodeLauncher.readFileToByte(filePath);
                // ファイル名
                String fileName = "fishgarden_"+ (System.currentTimeMillis()/1000) + ".jpg";
                //保存場所
                File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                //保存
                File saveFile = new File(fileDir,fileName);
                // The directory is created only when missing. If creation fails, opening the
                // stream below throws and the failure alert is shown.
                if(!fileDir.exists()){
                    fileDir.mkdir();
                }
                // try-with-resources closes the stream even when write throws, before control
                // reaches the catch.
                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                    fos.write(imageData);
                }

                final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
                // カメラロールに登録
                String[] paths = new String[]{saveFile.getPath()};
                String[] mimeTypes = new String[]{"image/jpeg"}; //取り込むデータのMIMETypeを配列にする
                // With a null callback the scan runs asynchronously, and the success dialog does
                // not wait for it to finish.
                MediaScannerConnection.scanFile(activity.getApplicationContext(), paths, mimeTypes, null);

                // Android views may only be built and shown on the UI thread, so the dialog is
                // posted there rather than created on the caller's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("");
                        alertDialogBuilder.setMessage(NativeCodeFromJava.localizeMessage(69));
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                });
            } catch (Exception e) {

                // Mirrors the success dialog and differs only in the message id passed to native
                // code.
                final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("");
                        alertDialogBuilder.setMessage(NativeCodeFromJava.localizeMessage(70));
                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }
                });
            }
        }
    }
}
