/*
 * Runs the start screen: it records whether this is the first launch, makes the folder for saved
 * pictures, fills the icon grid and lets the user pick an image through the system content picker.
 * The picked image is decoded into the static Adim2.bitmap before Adim2 starts, so that screen
 * finds the image there.
 */
package fuko.image_gta_effect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.io.InputStream;

public class MainActivity extends Activity {
    /**
     * Static, so later screens read it when they open; the tests set it directly before creating
     * them.
     */
    public static boolean IlkAcilis;
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    static final int RESIM_SEC = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);

        // The first launch finds no flag and stores false, so the tutorials show only once.
        SharedPreferences ayar = getSharedPreferences("ayarlar", MODE_PRIVATE);
        IlkAcilis = ayar.getBoolean("IlkAcilis", true);
        ayar.edit().putBoolean("IlkAcilis", false).apply();

        // ResimDuzenView saves into this folder and does not make it.
        File klasor = new File(Environment.getExternalStorageDirectory(), "gta_effect");
        if (!klasor.exists()) {
            // mkdirs also makes any missing parent folders.
            klasor.mkdirs();
        }

        GridView grid = (GridView)findViewById(R.id.grid);
        grid.setAdapter(new IkonAdapter(this));

        Button bt_resim_sec = (Button)findViewById(R.id.bt_resim_sec);
        bt_resim_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that offers images can answer this request, and its reply comes back to
                // onActivityResult tagged with RESIM_SEC.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, RESIM_SEC);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reply, or one without data, starts nothing.
        if (requestCode == RESIM_SEC && resultCode == RESULT_OK && data != null) {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream yields null when it cannot decode the data, and that null is what
                // Adim2 then finds.
                Adim2.bitmap = BitmapFactory.decodeStream(in);
                startActivity(new Intent(this, Adim2.class));
            } catch (Exception e) {
                // If opening or decoding throws, startActivity is never reached, so Adim2 does not
                // start.
                e.printStackTrace();
            }
        }
    }
}
