package jp.maru.android.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Copies a file into a folder under the app's files dir, where the FileProvider serves it.
 */
public class FileShare {
    private final Context _context;

    public FileShare(Context context) {
        _context = context;
    }

    /**
     * Copies file into dirName under the files dir, making the folder when missing, and returns
     * the copy.
     */
    public File share(File file, String dirName) throws Exception {
        File dir = new File(_context.getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File copy = new File(dir, file.getName());
        try (FileOutputStream fos = new FileOutputStream(copy)) {
            fos.write(NativeCodeLauncher.readFileToByte(file.getPath()));
        }
        return copy;
    }
}
