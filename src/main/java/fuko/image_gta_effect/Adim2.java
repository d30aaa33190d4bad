/*
 * Shows a bitmap that a caller has placed in the static field beforehand and turns it 90 degrees
 * clockwise on first entry. The user can then turn it further in either direction, preview a
 * brightness change, and continue. Rotations replace the static bitmap itself, while brightness is
 * only a color filter on the ImageView. On first launch a three-step overlay is shown, and the
 * next button hands the current bitmap on through ResimDuzenView.SRC.
 */
package fuko.image_gta_effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Adim2 extends Activity {
    ImageView img;
    /**
     * Must be set before this activity starts, because onCreate reads its size straight away.
     * Being static, it outlives the activity and is the single copy that every rotation
     * overwrites.
     */
    public static Bitmap bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so this call
        // precedes the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adim2_view);
        img = (ImageView)findViewById(R.id.img);

        // Rotate 90 degrees on entry, not when the activity is recreated; a 100x50 bitmap becomes
        // 50x100, and the result replaces the shared static bitmap.
        Matrix m = new Matrix();
        m.postRotate(90);
        if (savedInstanceState == null)
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        img.setImageBitmap(bitmap);

        // The flag is only read here and never cleared, so the overlay appears on every entry
        // while it stays true.
        if (MainActivity.IlkAcilis){
            findViewById(R.id.t1).setVisibility(View.VISIBLE);
            findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
            Button t1_ok = (Button)findViewById(R.id.t1_ok);
            Button t2_ok = (Button)findViewById(R.id.t2_ok);
            Button t3_ok = (Button)findViewById(R.id.t3_ok);
            // The three buttons chain the steps: t1 gives way to t2, t2 gives way to t3, and t3
            // closes the whole tutorial layer.
            t1_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.t1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.t2).setVisibility(View.VISIBLE);
                }
            });
            t2_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.t2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.t3).setVisibility(View.VISIBLE);
                }
            });
            t3_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.t3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tutorial).setVisibility(View.INVISIBLE);
                }
            });
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Button bt_next = (Button)findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the rotated pixels are passed on; the brightness filter lives on the
                // ImageView and is not part of this bitmap.
                ResimDuzenView.SRC = bitmap;
                startActivity(new Intent(Adim2.this,ResimDuzenView.class));
            }
        });
        ImageButton left= (ImageButton)findViewById(R.id.bt_rotate_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix m = new Matrix();
                // Each tap rotates the current bitmap again, so four left taps return to the
                // starting orientation.
                m.postRotate(-90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                img.setImageBitmap(bitmap);
            }
        });
        ImageButton right = (ImageButton)findViewById(R.id.bt_rotate_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix m = new Matrix();
                m.postRotate(90);
                // Mirror of the left button: a 100x50 bitmap becomes 50x100, and one right tap
                // undoes one left tap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                img.setImageBitmap(bitmap);
            }
        });
        SeekBar seek = (SeekBar)findViewById(R.id.seekbar);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change replaces the previous filter rather than stacking, so the offset
                // always equals the current progress; at 0 the matrix is the identity and colors
                // are unchanged.
                img.setColorFilter(brightIt(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Adds bright to each of red, green and blue and keeps alpha; with bright 40 a pixel of
     * (100,200,250) becomes (140,240,255) because channels are clamped at 255.
     */
    public static ColorMatrixColorFilter brightIt(int bright) {

        ColorMatrix cmB = new ColorMatrix();
        // This is a row-major 4x5 matrix with one row per output channel R, G, B and A. The fifth
        // column is the added offset, so only the first three rows receive bright.
        cmB.set(new float[] { 1, 0, 0, 0, bright, 0, 1, 0, 0,
                bright, 0, 0, 1, 0, bright, 0, 0, 0, 1, 0 });

        return new ColorMatrixColorFilter(cmB);

    }
}
