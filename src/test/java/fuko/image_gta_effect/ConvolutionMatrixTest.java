/*
 * Checks computeConvolution3x3 on flat 5x5 bitmaps: a weighted blur that spreads one white pixel,
 * and that Factor, Offset and the clamp apply per channel while alpha stays as it was.
 */
package fuko.image_gta_effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionMatrixTest {
    /**
     * At 5x5 only the inner 3x3 is convolved, and the outer ring is kept as it was.
     */
    static Bitmap duz(int renk) {
        Bitmap b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(renk);
        return b;
    }

    @Test
    public void blurSpreadsOneBrightPixelByKernelWeights() {
        Bitmap kaynak = duz(Color.BLACK);
        kaynak.setPixel(2, 2, Color.WHITE);
        // The corner is on the ring, so it stays red, though it still weighs into the sum for
        // (1,1).
        kaynak.setPixel(0, 0, Color.RED);
        ConvolutionMatrix m = new ConvolutionMatrix(3);
        m.applyConfig(new double[][] {{1, 2, 1}, {2, 4, 2}, {1, 2, 1}});
        m.Factor = 16;
        Bitmap sonuc = ConvolutionMatrix.computeConvolution3x3(kaynak, m);
        assertEquals(5, sonuc.getWidth());
        assertEquals(Color.rgb(63, 63, 63), sonuc.getPixel(2, 2)); // 255*4/16
        assertEquals(Color.rgb(31, 31, 31), sonuc.getPixel(1, 2)); // 255*2/16
        assertEquals(Color.rgb(15, 15, 15), sonuc.getPixel(3, 3)); // 255/16
        assertEquals(Color.RED, sonuc.getPixel(0, 0));   // the edge keeps the source's colour
        // An edge pixel next to the white one is not convolved, so it stays black.
        assertEquals(Color.BLACK, sonuc.getPixel(4, 2));
    }

    @Test
    public void factorAndOffsetApplyAndSumsClamp() {
        ConvolutionMatrix m = new ConvolutionMatrix(3);
        // With every weight 1, each channel sum is nine times the flat value.
        m.setAll(1);
        m.Factor = 18;
        m.Offset = 5;
        // nine cells of 100, 20 and 250: 900/18+5, 180/18+5, 2250/18+5 clamped
        Bitmap sonuc = ConvolutionMatrix.computeConvolution3x3(duz(Color.argb(128, 100, 20, 250)), m);
        assertEquals(Color.argb(128, 55, 15, 130), sonuc.getPixel(2, 2));
        m.Factor = 1;
        // An offset of -3000 pushes every channel below zero, so all three clamp to 0 while alpha
        // stays 128.
        m.Offset = -3000;
        assertEquals(Color.argb(128, 0, 0, 0),
                ConvolutionMatrix.computeConvolution3x3(duz(Color.argb(128, 100, 20, 250)), m).getPixel(2, 2));
        m.Offset = 0;
        // With no division, 900 and 2250 exceed 255 and clamp, while 180 passes through.
        assertEquals(Color.argb(128, 255, 180, 255),
                ConvolutionMatrix.computeConvolution3x3(duz(Color.argb(128, 100, 20, 250)), m).getPixel(2, 2));
    }
}
