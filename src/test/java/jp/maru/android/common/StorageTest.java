/*
 * Tests storage code with external storage mounted at the start of each test, switching it off
 * where a fallback is checked. The keychain is expected to write one file per key under a fixed
 * folder on external storage, or in the files dir when that is unmounted. The camera roll copy,
 * the download folders, and ExternalStorageUtil's path joining, mkdir and recursive find are
 * checked against real files.
 */
package jp.maru.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jp.zalleno.android.fishgarden.FishGarden;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Folder the keychain is expected to use, under external storage or under the files dir.
     */
    private static final String KEYCHAIN_DIR = "/05ac78/2499c2/15738/";

    private FishGarden game;
    private String external;

    @Before
    public void launch() {
        // Each test starts with mounted storage; some change it later to exercise fallbacks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(FishGarden.class).setup().get();
        // Base for the expected paths: the app's external files dir.
        external = game.getExternalFilesDir(null).getPath();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Makes missing parent folders so that nested paths can be written.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
        return file;
    }

    @Test
    public void keychainSavesOnExternalStorageAndSkipsEmptyData() {
        // Data first, then key; the key becomes the file name.
        NativeCodeKeychain.saveData("secret", "user");
        assertTrue(new File(Environment.getExternalStorageDirectory() + KEYCHAIN_DIR, "user").isFile());
        assertTrue(NativeCodeKeychain.existKey("user"));
        assertEquals("secret", NativeCodeKeychain.selectData("user"));

        // Empty data writes no file, and reading a missing key gives an empty string.
        NativeCodeKeychain.saveData("", "empty");
        assertFalse(NativeCodeKeychain.existKey("empty"));
        assertEquals("", NativeCodeKeychain.selectData("empty"));
    }

    @Test
    public void keychainFallsBackToTheFilesDir() {
        // Unmounted after the activity is built, so the keychain must look at the state when it
        // saves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        NativeCodeKeychain.saveData("inside", "local");
        assertTrue(new File(game.getFilesDir() + KEYCHAIN_DIR, "local").isFile());
        assertTrue(NativeCodeKeychain.existKey("local"));
        assertEquals("inside", NativeCodeKeychain.selectData("local"));
    }

    @Test
    public void cameraRollCopiesScansAndAlerts() throws Exception {
        byte[] bytes = {9, 8, 7};
        File shot = write(new File(game.getCacheDir(), "shot.jpg"), bytes);
        // Whole seconds before saving; the saved name must carry a time between this and the time
        // after saving.
        long before = System.currentTimeMillis() / 1000;
        NativeCodeCamera.saveImage(shot.getPath());
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        File saved = pictures[0];
        // Names are fishgarden_ followed by seconds and .jpg; if a name does not match, replaceAll
        // leaves it whole and parseLong throws.
        long seconds = Long.parseLong(saved.getName().replaceAll("^fishgarden_(\\d+)\\.jpg$", "$1"));
        assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // The copy is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("message 69", shadowOf(alert).getMessage().toString());
        // After a save, the camera roll permission check is expected to report true.
        assertTrue(NativeCodeCamera.checkedPermissionCameraRole());

        // A missing source shows the failure message instead.
        NativeCodeCamera.saveImage("/no/such/shot.jpg");
        assertEquals("message 70", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadFolders() throws Exception {
        assertTrue(NativeCodeDownload.enabledSDCard());
        assertTrue(NativeCodeDownload.createResourceDownloadDir());
        // Download paths are the image and item_image folders under the external files dir, and
        // the item folder exists after createResourceDownloadDir.
        assertEquals(external + "/image", NativeCodeDownload.getSavePath());
        assertEquals(external + "/item_image", NativeCodeDownload.getItemSavePath());
        assertTrue(new File(NativeCodeDownload.getItemSavePath()).isDirectory());

        assertFalse(NativeCodeDownload.existsFile("a.png"));
        write(new File(external + "/image/a.png"), new byte[] {1});
        assertTrue(NativeCodeDownload.existsFile("a.png"));
        // A file in image is not seen by existsItemFile.
        assertFalse(NativeCodeDownload.existsItemFile("a.png"));

        // Removed storage turns enabledSDCard false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(NativeCodeDownload.enabledSDCard());
    }

    @Test
    public void storageHelpers() throws Exception {
        // Without a sub-path the helper gives the external files dir itself; a sub-path is joined
        // with or without a leading slash.
        assertEquals(external, ExternalStorageUtil.getExternalFilesDir(game));
        assertEquals(external + "/img", ExternalStorageUtil.getExternalFilesDir(game, "img"));
        assertEquals(external + "/img", ExternalStorageUtil.getExternalFilesDir(game, "/img"));

        // The doubled slash collapses, and every missing level is made.
        ExternalStorageUtil.mkdir(game, external + "/a/b//c");
        assertTrue(new File(external + "/a/b/c").isDirectory());
        write(new File(external + "/a/b/c/x.dat"), new byte[] {1});
        // find searches below the named folder and returns the full path; a folder matches as well
        // as a file, and null searches from the external files dir.
        assertEquals(external + "/a/b/c/x.dat", ExternalStorageUtil.find(game, "a", "x.dat"));
        assertEquals(external + "/a/b", ExternalStorageUtil.find(game, null, "b"));
        // Null when the name is absent, the folder is missing, the start is a file, or the name is
        // blank.
        assertNull(ExternalStorageUtil.find(game, "a", "y.dat"));
        assertNull(ExternalStorageUtil.find(game, "missing", "x.dat"));
        assertNull(ExternalStorageUtil.find(game, "a/b/c/x.dat", "x.dat"));
        assertNull(ExternalStorageUtil.find(game, "a", " "));
    }

    @Test
    public void findGivesOnePathWhenTheNameStandsTwice() throws Exception {
        // Twenty-one files named x.dat lie at different depths under t.
        write(new File(external + "/t/x.dat"), new byte[] {1});
        for (int i = 0; i < 20; i++) {
            write(new File(external + "/t/d" + i + "/x.dat"), new byte[] {1});
        }
        // Any one match will do, but the result must be a single path, since several joined
        // together would not name a file.
        assertTrue(new File(ExternalStorageUtil.find(game, "t", "x.dat")).isFile());
    }
}
