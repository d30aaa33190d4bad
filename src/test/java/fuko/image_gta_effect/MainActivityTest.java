/*
 * Runs MainActivity under Robolectric. It checks that the first-launch flag flips after the first
 * creation, that the grid shows six icons and that the save folder exists. It also checks that
 * picking a photo sends a GET_CONTENT request for images, that a cancel starts nothing and that an
 * OK reply decodes the image into Adim2.bitmap and opens Adim2.
 */
package fuko.image_gta_effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstLaunchOnlyShowsTutorialsAndIcons() {
        MainActivity ana = Robolectric.setupActivity(MainActivity.class);
        // Each test starts with empty preferences, so the first creation reads the default of
        // true.
        assertTrue(MainActivity.IlkAcilis);
        assertEquals(6, ((GridView) ana.findViewById(R.id.grid)).getAdapter().getCount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "gta_effect").isDirectory());
        // A second creation in the same test finds the stored false.
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(MainActivity.IlkAcilis);
    }

    @Test
    public void pickedPhotoGoesToAdim2AndCancelDoesNothing() {
        MainActivity ana = Robolectric.setupActivity(MainActivity.class);
        ana.findViewById(R.id.bt_resim_sec).performClick();
        ShadowActivity golge = shadowOf(ana);
        Intent istek = golge.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, istek.getAction());
        assertEquals("image/*", istek.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 30x20 PNG, so the decode path runs on actual image bytes.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://fotolar/1");
        // The shadow content resolver returns these bytes when this uri is opened.
        shadowOf(ana.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Even with valid data, RESULT_CANCELED fails the result-code check, so nothing starts.
        golge.receiveResult(istek, Activity.RESULT_CANCELED, new Intent().setData(uri));
        assertNull(golge.getNextStartedActivity());
        golge.receiveResult(istek, Activity.RESULT_OK, new Intent().setData(uri));
        // The decoded size shows the picked bytes are what Adim2 receives.
        assertEquals(30, Adim2.bitmap.getWidth());
        assertEquals(20, Adim2.bitmap.getHeight());
        assertEquals(Adim2.class.getName(), golge.getNextStartedActivity().getComponent().getClassName());
    }
}
