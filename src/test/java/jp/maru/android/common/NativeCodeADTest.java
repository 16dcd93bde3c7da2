/*
 * Checks the icon ad overlay that NativeCodeAD builds once the game activity is set up. The
 * container belongs to that activity and sits over its content, and each cell receives content. A
 * cell drops its content on a load failure or a clear. Pausing the loader right after resuming
 * keeps new content away until the next resume.
 */
package jp.maru.android.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.zalleno.android.fishgarden.FishGarden;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCodeADTest {
    /**
     * Cells are the container's children in the order resumeMarucon added them.
     */
    private static MaruAppIconCell cell(int index) {
        return (MaruAppIconCell) NativeCodeAD.getViewContainer().getChildAt(index);
    }

    @Test
    public void iconCellsOverTheGameKeepTheDeliveredContent() {
        FishGarden game = Robolectric.buildActivity(FishGarden.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(game, NativeCodeAD.getViewContainer().getContext());
        assertNotNull(NativeCodeAD.getViewContainer().getParent());
        // Still 0, since nothing native sets the param in this test.
        assertEquals(0, NativeCodeAD.getViewContainer().getParamInt());
        for (int i = 0; i < NativeCodeAD.getViewContainer().getChildCount(); i++) {
            assertNotNull(cell(i).getMyIconContent());
        }

        // Both the failure callback and the clear callback leave the cell with no content.
        cell(0).iconLoaderDidFailToLoad(null, 0);
        assertNull(cell(0).getMyIconContent());
        cell(1).iconLoaderClearContent(null, 1);
        assertNull(cell(1).getMyIconContent());
    }

    @Test
    public void nothingIsDeliveredWhilePaused() {
        Robolectric.buildActivity(FishGarden.class).setup();
        // Clears cell 0 first, so any content seen later must come from a fresh delivery.
        cell(0).iconLoaderClearContent(null, 0);
        NativeCodeAD.resumeMarucon();
        // Paused before the looper runs, so queued deliveries must not reach the cell.
        NativeCodeAD.pauseMarucon();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell(0).getMyIconContent());

        // Same activity, so resume keeps the container and restarts the existing loader.
        NativeCodeAD.resumeMarucon();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cell(0).getMyIconContent());
    }
}
