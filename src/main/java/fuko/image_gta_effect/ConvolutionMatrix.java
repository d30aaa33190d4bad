/*
 * Applies a 3x3 kernel to the red, green and blue channels of a bitmap. A caller fills the kernel
 * with setAll or applyConfig and sets Factor and Offset directly. computeConvolution3x3 then reads
 * all three, and kanal turns each weighted sum into a channel value.
 */
package fuko.image_gta_effect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class ConvolutionMatrix {
    /**
     * Cell [i][j] weights the neighbour at row y+i-1 and column x+j-1. The convolution reads only
     * the first 3x3 cells, so a kernel smaller than 3 throws an index error.
     */
    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 0;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (double[] satir : Matrix) {
            Arrays.fill(satir, value);
        }
    }

    /**
     * Copies row by row into the existing arrays. config needs at least Matrix.length rows, each
     * at least as long as Matrix's rows; longer rows are cut.
     */
    public void applyConfig(double[][] config) {
        for (int i = 0; i < Matrix.length; i++) {
            System.arraycopy(config[i], 0, Matrix[i], 0, Matrix[i].length);
        }
    }

    /**
     * Each inner pixel's red, green and blue become the kernel-weighted sum of its 3x3
     * neighbourhood divided by Factor, plus Offset, clamped to 0..255; alpha is kept. The outermost
     * rows and columns keep the source's colours.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // Reading every source pixel once up front means each sum uses original neighbours, never
        // values already written into result.
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // The loops skip the outer ring, so a bitmap less than 3 pixels wide or tall comes back as
        // an unchanged copy.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                double R = 0, G = 0, B = 0;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        // For y=2, x=2, i=0, j=0 this reads row 1, column 1: the top-left
                        // neighbour.
                        int pixel = pixels[(y + i - 1) * width + x + j - 1];
                        R += Color.red(pixel) * matrix.Matrix[i][j];
                        G += Color.green(pixel) * matrix.Matrix[i][j];
                        B += Color.blue(pixel) * matrix.Matrix[i][j];
                    }
                }
                result.setPixel(x, y, Color.argb(Color.alpha(pixels[y * width + x]),
                        kanal(R, matrix), kanal(G, matrix), kanal(B, matrix)));
            }
        }
        return result;
    }

    static int kanal(double toplam, ConvolutionMatrix matrix) {
        // The cast truncates toward zero before the clamp, so 255*4/16 = 63.75 gives 63, and 2250
        // with Offset 0 gives 255.
        return Math.max(0, Math.min(255, (int) (toplam / matrix.Factor + matrix.Offset)));
    }
}
