/*
 * Stores small string values in one file per key, preferring a fixed subdirectory on shared
 * external storage and falling back to the same subdirectory under the app's internal files
 * directory. Reads try external first, so a value found there shadows one stored internally. Only
 * the first line of a key's file is read back. Errors never propagate: failed reads yield an empty
 * string and failed saves are silently dropped.
 */
package jp.maru.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeKeychain {
	private static boolean _isStorageTypeExternal() {
		// 外部ストレージが使用可能か調べる
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private static String _getExternalDir() {
		String strPath = Environment.getExternalStorageDirectory().getPath();
		// This uses the same relative subpath as _getAppDir, so a key maps to the same file name
		// in both locations.
		strPath += "/05ac78/2499c2/15738/";
		return strPath;
	}

	private static String _getAppDir() {
		Context context = Cocos2dxActivity.mActivity.getApplicationContext();
		String strPath = context.getFilesDir().getPath();
		strPath += "/05ac78/2499c2/15738/";
		return strPath;
	}

	private static boolean _checkReadFile(File file) {
		return(
				file.exists() &&
				file.isFile() &&
				file.canRead());
	}

	/**
	 * Creates the file when it is absent so the writable check has something to test. The
	 * createNewFile result is ignored, and its IOException is caught by the caller.
	 */
	private static boolean _checkWriteFile(File file) throws IOException {
		// ファイルが存在しないなら作成
		if (!file.exists()) {
			file.createNewFile();
		}
		return(
				file.isFile() &&
				file.canWrite());
	}

	/**
	 * True if the key's file is readable in either location; the external one is tried only when
	 * storage is mounted.
	 */
	public static boolean existKey(String key) {
		if (_isStorageTypeExternal()) {
			String dir = _getExternalDir();
			File file = new File(dir, key);
			if (_checkReadFile(file)) {
				return true;
			}
		}
		String dir = _getAppDir();
		File file = new File(dir, key);
		if (_checkReadFile(file)) {
			return true;
		} else {
			return false;
		}
	}

	public static String selectData(String key) {
		String data = "";

		if (_isStorageTypeExternal()) {
			String dir = _getExternalDir();
			File file = new File(dir, key);
			if (_checkReadFile(file)) {
				try {
					FileReader fileReader = new FileReader(file);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					// readLine returns only the first line, without its line terminator.
					data = bufferedReader.readLine();
					bufferedReader.close();
				} catch (FileNotFoundException e) {
					data = "";
				} catch (IOException e) {
					data = "";
				}
				// Returning here means internal storage is never consulted once the external file
				// is readable, even if the read failed and data is "".
				return data;
			}
		}
		String dir = _getAppDir();
		File file = new File(dir, key);
		if (_checkReadFile(file)) {
			try {
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				data = bufferedReader.readLine();
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				data = "";
			} catch (IOException e) {
				data = "";
			}
		}
		// Stays "" when the key is readable in neither location.
		return data;
	}

	public static void saveData(String data, String key) {
		// An empty string is never written, so saveData("", key) leaves any existing value in
		// place.
		if (data.length()==0) {
			return;
		}
		if (_isStorageTypeExternal()) {
			String dir = _getExternalDir();
			File fileDir = new File(dir);
			try {
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				File file = new File(fileDir, key);
				if (_checkWriteFile(file)) {
					// FileWriter truncates the file, so afterwards it holds only this data.
					try (FileWriter fileWriter = new FileWriter(file)) {
						fileWriter.write(data);
					}
					// Once saved externally the internal copy is left untouched; reads prefer
					// external, so they see this newer value.
					return;
				}
			} catch (SecurityException | IOException e) {
			}
		}
		// Reached when external storage is unmounted, the external file is not writable, or an
		// external error was caught.
		String dir = _getAppDir();
		File fileDir = new File(dir);
		try {
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(fileDir, key);
			if (_checkWriteFile(file)) {
				try (FileWriter fileWriter = new FileWriter(file)) {
					fileWriter.write(data);
				}
			}
		} catch (SecurityException | IOException e) {
		}
	}
}
