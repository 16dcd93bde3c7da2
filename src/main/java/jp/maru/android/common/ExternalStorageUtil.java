/*
 * Builds paths under the app's external files directory and works inside it. getExternalFilesDir
 * gives the base path with an optional suffix, find uses that path as the root of a depth-first
 * search by name, and mkdir creates each level of a slash-separated path. Paths are passed as
 * strings, and no state is kept between calls.
 */
package jp.maru.android.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * SDカードに関するユーティリティクラス
 */
public class ExternalStorageUtil {

    /**
     * アプリ配下の外部ファイルディレクトリのパスを取得する<br/>
     *
     * @param context コンテキスト
     * @return ディレクトリのパス、取得できない場合は nullを返す
     */
    public static String getExternalFilesDir(Context context) {
        return getExternalFilesDir(context, null);
    }

    public static String getExternalFilesDir(Context context, String additionalPath) {
        String outDir = null;

        // From API 8 the platform supplies the path; before that it is assembled from the storage
        // root and the package name. In both branches null means no path is available, and the
        // suffix step below is then skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // 2.2以降で使用可
            final File exDir = context.getExternalFilesDir(null);
            if (exDir != null) {
                outDir = exDir.toString();
            }

        } else {
            // (2.1 以前) 外部ストレージ配下のアプリ用パスを組み立てる
            final File exDir = Environment.getExternalStorageDirectory();
            if (exDir != null) {
                outDir = exDir + "/Android/data/" + context.getPackageName() + "/files";
            }
        }
        // A slash is added only when neither side has one, so base ".../files" with "img" gives
        // ".../files/img".
        if (outDir != null && additionalPath != null) {
            if (!additionalPath.startsWith("/") && !outDir.endsWith("/")) {
                outDir += "/";
            }
            outDir += additionalPath;
        }
        return outDir;
    }

    /**
     * Returns the path of the first entry named exactly fileOrDir, or null for a blank name, no
     * base path, a missing start directory or no match. A directory can itself be the hit, because
     * the name test comes before the directory test.
     */
    public static String find (
            final Context context,
            final String startingPath,
            final String fileOrDir) {

        final StringBuilder foundPath = new StringBuilder();

        boolean invalidParam = fileOrDir == null || fileOrDir.trim().length() == 0;
        if (invalidParam) {
            return null;
        }

        final String exPath = getExternalFilesDir(context, startingPath);
        if (exPath == null) {
            return null;
        }

        final File rootDir = new File(exPath);
        if (!rootDir.exists()) {
            return null;
        }

        // 最初の指定ディレクトリからのパス
        final StringBuilder targetDir = new StringBuilder(rootDir.getPath());

        // Each subdirectory overwrites the shared targetDir and recurses into it. The caller then
        // keeps walking its already listed array, so siblings are still visited. The final break
        // makes each call list only one directory, and a non-empty foundPath stops every level.
        final Runnable searchingTask = new Runnable() {
            @Override
            public void run() {
                while (foundPath.length() <= 0) {
                    String strTargetDir = targetDir.toString();

                    // 次に調べるディレクトリ (実行時の状態による)
                    File nextDir = new File(strTargetDir);
                    File[] files = nextDir.listFiles();
                    for (int i = 0; files != null && i < files.length && foundPath.length() <= 0; i++) {
                        File f = files[i];
                        String name = f.getName();
                        if (fileOrDir.equals(name)) {
                            foundPath.append(f.getPath());

                            break;

                        } else if (f.isDirectory()) {
                            if (targetDir.length() > 0) {
                                targetDir.delete(0, targetDir.length());
                            }
                            targetDir.append(f.getPath());

                            run();
                        }
                    }

                    break;
                }
            }
        };
        searchingTask.run();

        return foundPath.length() > 0 ? foundPath.toString() : null;
    }

    /**
     * Skips empty segments from leading or doubled slashes and creates each missing level in turn.
     * parentPath starts empty, so "a/b" makes /a and then /a/b. A failed mkdir is not reported,
     * and a null dir throws NullPointerException at split.
     */
    public static void mkdir(Context context, String dir) {
        String parentPath = "";

        String[] dirs = dir.split("/");
        int length = dirs.length;
        for (int i = 0; i < length; i++) {
            if (dirs[i] == null || "".equals(dirs[i])) {
                continue;
            }

            File newDir = new File(parentPath, dirs[i]);
            if (!newDir.exists()) {
                newDir.mkdir();
            }
            parentPath += "/" + dirs[i];
        }
    }
}
