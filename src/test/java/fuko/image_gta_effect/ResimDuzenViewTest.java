/*
 * Exercises ResimDuzenView under Robolectric with a flat 40x30 bitmap. The tests cover the preset
 * effects, pinch zoom and drag limits on the picture, adding and deleting text labels, reset,
 * leaving with back, saving the screen as a PNG shown in ResimKayitView, and the editor tutorial.
 * The screen reads the static fields IlkAcilis, Arac and SRC when it opens, so they are set before
 * each activity is created.
 */
package fuko.image_gta_effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResimDuzenViewTest {
    ResimDuzenView ekran;
    /**
     * This is the same object as ResimDuzenView.SRC, so repainting it changes what the next effect
     * reads.
     */
    Bitmap kaynak;

    @Before
    public void ac() {
        // The effect's task runs on the calling thread, so its result is there once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.IlkAcilis = false;
        // Arac is static, so it is reset here to stop one test's zoom choice from reaching the
        // next.
        ResimDuzenView.Arac = "move";
        kaynak = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        kaynak.eraseColor(Color.rgb(130, 60, 200));
        ResimDuzenView.SRC = kaynak;
        ekran = Robolectric.setupActivity(ResimDuzenView.class);
        // The effect starts on opening, and idling lets its finishing step run before any test
        // reads the picture.
        bekle();
    }

    static void bekle() {
        // Runs every pending task on the main looper, including the effect's completion step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap gosterilen() {
        return ((BitmapDrawable) ((ImageView) ekran.findViewById(R.id.img_sahis)).getDrawable()).getBitmap();
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void evet() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bekle();
    }

    /**
     * renk and boyut are spinner positions and yer is a placement button id. The method returns
     * the first label in the first group under items, or null while items is empty.
     */
    TextView yaziEkle(String metin, int renk, int boyut, int yer) {
        ekran.findViewById(R.id.bt_yazi_ekle).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.ed_text)).setText(metin);
        ((Spinner) d.findViewById(R.id.sp_color)).setSelection(renk);
        ((Spinner) d.findViewById(R.id.sp_size)).setSelection(boyut);
        d.findViewById(yer).performClick();
        d.findViewById(R.id.bt_ok).performClick();
        ViewGroup items = (ViewGroup) ekran.findViewById(R.id.items);
        // Each label sits inside its own wrapper group under items.
        return items.getChildCount() == 0 ? null : (TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void effectShowsPresetTwoThenPresetOne() {
        Bitmap b = gosterilen();
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        // flat 130/60/200 with steps of 25: posterised to 124/49/199, smoothed +1, gamma 0.8
        assertEquals(Color.rgb(105, 33, 188), b.getPixel(20, 15));
        View progress = ekran.findViewById(R.id.rl_progress);
        // The progress overlay is hidden again once the effect has finished.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        View grup = ekran.findViewById(R.id.ln_factorys);
        // The preset button reveals the preset group; choosing one hides it and runs the effect
        // again.
        ekran.findViewById(R.id.bt_factory).performClick();
        assertEquals(View.VISIBLE, grup.getVisibility());
        ekran.findViewById(R.id.opt1).performClick();
        bekle();
        assertEquals(View.INVISIBLE, grup.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // steps of 16: 127/63/207, smoothed +1, gamma 0.5
        assertEquals(Color.rgb(64, 16, 170), gosterilen().getPixel(20, 15));
    }

    @Test
    public void presetThreeHoldsFullChannelsAt255() {
        // Repainting the source before choosing the preset shows the preset starts again from SRC
        // rather than from the shown result.
        kaynak.eraseColor(Color.rgb(255, 60, 200));
        ekran.findViewById(R.id.bt_factory).performClick();
        ekran.findViewById(R.id.opt3).performClick();
        bekle();
        // steps of 30: 255 rounds to 269, held at 255; 59/209, smoothed +1, gamma 0.9
        assertEquals(Color.rgb(255, 51, 206), gosterilen().getPixel(20, 15));
    }

    /**
     * Builds an event with one finger pointer per x,y pair, with ids 0 upward.
     */
    static MotionEvent dokun(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Both times 0 and both precisions 1; meta state, buttons, device, edge flags, source and
        // flags are 0.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] degerler(ImageView v) {
        float[] d = new float[9];
        v.getImageMatrix().getValues(d);
        return d;
    }

    /**
     * A single move between down and up gives exactly one drag delta.
     */
    static void surukle(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(dokun(MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(dokun(MotionEvent.ACTION_MOVE, x + dx, y + dy));
        v.dispatchTouchEvent(dokun(MotionEvent.ACTION_UP, x + dx, y + dy));
    }

    @Test
    public void zoomPinchesAndMoveDragsWithinEdges() {
        ImageView img = (ImageView) ekran.findViewById(R.id.img_sahis);
        float cx = img.getWidth() / 2f, cy = img.getHeight() / 2f;
        float sigma = degerler(img)[Matrix.MSCALE_X];
        // Right after opening, the picture sits at its fitted scale.
        assertEquals(Math.min(img.getWidth() / 40f, img.getHeight() / 30f), sigma, 0.001);

        ekran.findViewById(R.id.bt_zoom).performClick();
        // POINTER_DOWN with index 1 in the pointer-index bits marks the second finger going down.
        int ikinci = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        img.dispatchTouchEvent(dokun(MotionEvent.ACTION_DOWN, cx - 100, cy));
        img.dispatchTouchEvent(dokun(ikinci, cx - 100, cy, cx + 100, cy));
        // The fingers' spread grows from 200 to 600 in four steps, a threefold stretch in all.
        for (int d = 120; d <= 300; d += 60) {
            img.dispatchTouchEvent(dokun(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
        }
        float olcek = degerler(img)[Matrix.MSCALE_X];
        assertTrue(olcek > 2 * sigma && olcek <= 4 * sigma);
        float[] once = degerler(img);
        surukle(img, cx, cy, 30, 30);
        // In zoom mode a one-finger drag leaves the translation alone.
        assertEquals(once[Matrix.MTRANS_X], degerler(img)[Matrix.MTRANS_X], 0);

        ekran.findViewById(R.id.bt_move).performClick();
        surukle(img, cx, cy, -30, -20);
        // The zoomed picture is larger than the view and stays within bounds here, so the drag
        // moves it by exactly -30,-20.
        assertEquals(once[Matrix.MTRANS_X] - 30, degerler(img)[Matrix.MTRANS_X], 0.01);
        assertEquals(once[Matrix.MTRANS_Y] - 20, degerler(img)[Matrix.MTRANS_Y], 0.01);
        // A huge drag is clamped, so the picture's top-left corner stops at the view's top-left
        // corner.
        surukle(img, cx, cy, 5000, 5000);
        assertEquals(0, degerler(img)[Matrix.MTRANS_X], 0);
        assertEquals(0, degerler(img)[Matrix.MTRANS_Y], 0);
    }

    @Test
    public void addTextPlacesItAndBlankTextAddsNothing() {
        assertEquals(null, yaziEkle("  ", 0, 0, R.id.align_topLeft));
        // Blank text adds no label and leaves the dialog open.
        assertTrue(dialog().isShowing());

        TextView yazi = yaziEkle("Merhaba", 6, 3, R.id.align_topLeft);
        assertFalse(dialog().isShowing());
        assertEquals("Merhaba", yazi.getText().toString());
        assertEquals(Color.parseColor("#FFC0CB"), yazi.getCurrentTextColor());
        // Dividing the pixel size by scaledDensity gives the size in sp.
        assertEquals(24f, yazi.getTextSize() / ekran.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(Typeface.createFromAsset(ekran.getAssets(), "pricedown.ttf"), yazi.getTypeface());
        int[] kurallar = ((RelativeLayout.LayoutParams) yazi.getLayoutParams()).getRules();
        // The top-left placement sets both the parent-left and parent-top rules.
        assertEquals(RelativeLayout.TRUE, kurallar[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, kurallar[RelativeLayout.ALIGN_PARENT_TOP]);
        // The chosen placement button keeps a highlight background.
        assertEquals(Color.parseColor("#CCCCCC"),
                ((ColorDrawable) dialog().findViewById(R.id.align_topLeft).getBackground()).getColor());
    }

    @Test
    public void longPressAndYesDeletesText() {
        TextView yazi = yaziEkle("Sil", 0, 0, R.id.align_bottomRight);
        // A long press asks for confirmation, and evet confirms it.
        yazi.performLongClick();
        evet();
        ViewGroup items = (ViewGroup) ekran.findViewById(R.id.items);
        // Deleting removes the label but leaves its wrapper group, now empty.
        assertEquals(0, ((ViewGroup) items.getChildAt(0)).getChildCount());
    }

    @Test
    public void resetBringsOriginalBackAndClearsTexts() {
        yaziEkle("Yazi", 0, 0, R.id.align_topRight);
        ekran.findViewById(R.id.bt_reset).performClick();
        // Reset shows the original SRC object again and removes every label group.
        assertSame(kaynak, gosterilen());
        assertEquals(0, ((ViewGroup) ekran.findViewById(R.id.items)).getChildCount());
    }

    @Test
    public void backYesGoesHome() {
        // Back asks first, and only yes starts MainActivity.
        ekran.onBackPressed();
        evet();
        assertEquals(MainActivity.class.getName(),
                shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesPngAndShowsIt() {
        // Creating MainActivity makes the gta_effect folder that the save writes into.
        Robolectric.setupActivity(MainActivity.class);
        File klasor = new File(Environment.getExternalStorageDirectory(), "gta_effect");
        ekran.findViewById(R.id.bt_save).performClick();
        AlertDialog d = dialog();
        EditText ad = (EditText) d.findViewById(R.id.ed_file);
        // The suggested file name is made of digits only.
        assertTrue(ad.getText().toString().matches("\\d+"));
        ad.setText(" ");
        d.findViewById(R.id.bt_save).performClick();
        // A blank name writes nothing and keeps the dialog open.
        assertEquals(0, klasor.list().length);
        assertTrue(d.isShowing());

        ad.setText("resim");
        d.findViewById(R.id.bt_save).performClick();
        File png = new File(klasor, "resim.png");
        Bitmap kayit = BitmapFactory.decodeFile(png.getPath());
        View rl_ekran = ekran.findViewById(R.id.rl_ekran);
        // The PNG has the size of the rl_ekran area, not of the 40x30 source.
        assertEquals(rl_ekran.getWidth(), kayit.getWidth());
        assertEquals(rl_ekran.getHeight(), kayit.getHeight());

        ResimKayitView kayitEkrani = Robolectric.buildActivity(ResimKayitView.class,
                shadowOf(ekran).getNextStartedActivity()).setup().get();
        assertSame(ResimKayitView.SRC,
                ((BitmapDrawable) ((ImageView) kayitEkrani.findViewById(R.id.img)).getDrawable()).getBitmap());
        // FilePath is the full path of the PNG that was written.
        assertEquals(png.getPath(), ((TextView) kayitEkrani.findViewById(R.id.st_path)).getText().toString());
    }

    @Test
    public void firstLaunchStepsTheEditorTutorial() {
        MainActivity.IlkAcilis = true;
        ekran = Robolectric.setupActivity(ResimDuzenView.class);
        // On first launch the editor's tutorial steps through panels t1, t2, t3 and t5 in that
        // order.
        TutorialAdimlari.kontrol(ekran, R.id.t1, R.id.t1_ok, R.id.t2, R.id.t2_ok, R.id.t3, R.id.t3_ok,
                R.id.t5, R.id.t5_ok);
    }
}
