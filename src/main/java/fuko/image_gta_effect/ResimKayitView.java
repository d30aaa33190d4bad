/*
 * Shows a saved picture and its file path. Both come from static fields that the caller sets
 * before starting the screen.
 */
package fuko.image_gta_effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ResimKayitView extends Activity {
    public static Bitmap SRC;
    public static String FilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resim_kayit_view);
        ((ImageView)findViewById(R.id.img)).setImageBitmap(SRC);
        ((TextView)findViewById(R.id.st_path)).setText(FilePath);
    }
}
