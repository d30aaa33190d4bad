/*
 * Drives Adim2 under Robolectric with a 100x50 bitmap in its static field. It checks the quarter
 * turn on opening, the rotate buttons, the brightness seekbar and the hand-over of the same bitmap
 * to ResimDuzenView, then walks the three-panel tutorial on first launch.
 */
package fuko.image_gta_effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Adim2Test {
    @Before
    public void resim() {
        // A fresh bitmap is created for each test, because Adim2 replaces the static field when it
        // rotates.
        Adim2.bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void rotatesBrightensAndGoesOn() {
        MainActivity.IlkAcilis = false;
        Adim2 adim = Robolectric.setupActivity(Adim2.class);
        // After setup the bitmap reads 50 wide and 100 tall, so it was turned a quarter on
        // opening.
        assertEquals(50, Adim2.bitmap.getWidth());
        assertEquals(100, Adim2.bitmap.getHeight());
        adim.findViewById(R.id.bt_rotate_left).performClick();
        assertEquals(100, Adim2.bitmap.getWidth());
        adim.findViewById(R.id.bt_rotate_right).performClick();
        assertEquals(50, Adim2.bitmap.getWidth());

        ImageView img = (ImageView) adim.findViewById(R.id.img);
        ((SeekBar) adim.findViewById(R.id.seekbar)).setProgress(40);
        ColorMatrix cm = new ColorMatrix();
        ((ColorMatrixColorFilter) img.getColorFilter()).getColorMatrix(cm);
        // In the 4x5 colour matrix, entries 4 and 14 are the red and blue offsets, so progress 40
        // adds 40 to those channels.
        assertEquals(40f, cm.getArray()[4], 0);
        assertEquals(40f, cm.getArray()[14], 0);

        adim.findViewById(R.id.bt_next).performClick();
        // assertSame requires the very same bitmap object to be handed on.
        assertSame(Adim2.bitmap, ResimDuzenView.SRC);
        assertEquals(ResimDuzenView.class.getName(),
                shadowOf(adim).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchStepsTheTutorial() {
        // Set directly instead of through preferences, so the tutorial shows regardless of earlier
        // runs.
        MainActivity.IlkAcilis = true;
        Adim2 adim = Robolectric.setupActivity(Adim2.class);
        TutorialAdimlari.kontrol(adim, R.id.t1, R.id.t1_ok, R.id.t2, R.id.t2_ok, R.id.t3, R.id.t3_ok);
    }
}
