/*
 * setImageBitmap and onSizeChanged both refit the picture through sigdir whenever the bitmap's
 * size or the view's size changes. After that, touches post scale or translation onto the one
 * shared matrix, and fixTrans clamps the translation after every change. degerler is a scratch
 * array that each of these steps reuses.
 */
package fuko.image_gta_effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its bitmap through a Matrix, fitted whole and centred; ResimDuzenView.Arac picks whether
 * a one-finger drag moves it ("move") or a pinch zooms it ("zoom"), between fitted and four times
 * that.
 */
public class TouchImageView extends ImageView {
    /**
     * Only uniform scales and translations are ever applied, so MSCALE_X is the zoom on both axes.
     */
    Matrix matrix = new Matrix();
    float[] degerler = new float[9];
    /**
     * Both are 0 while there is no bitmap, which makes sigdir return early.
     */
    int resimW, resimH;
    /**
     * Last touch point; a move shifts the picture by the gap from it.
     */
    float sonX, sonY;
    ScaleGestureDetector olcek;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        olcek = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(degerler);
                float simdi = degerler[Matrix.MSCALE_X];
                // Example: with sigma 2, a current scale of 7 and a factor of 1.5, the target is
                // 10.5, capped at 8; postScale then multiplies by 8/7 around the focus point.
                float hedef = Math.max(sigma(), Math.min(4 * sigma(), simdi * detector.getScaleFactor()));
                matrix.postScale(hedef / simdi, hedef / simdi, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can pull an edge inward, so the translation is
                // clamped again.
                fixTrans();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        int w = bm == null ? 0 : bm.getWidth();
        int h = bm == null ? 0 : bm.getHeight();
        // A bitmap of the same size, such as the effect's result, keeps the user's move and zoom.
        if (w != resimW || h != resimH) {
            resimW = w;
            resimH = h;
            sigdir();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the picture, which drops any zoom or move the user made.
        sigdir();
    }

    float sigma() {
        // Largest scale at which the whole picture fits. For a 400x600 view and a 40x30 picture
        // this is min(10, 20) = 10.
        return Math.min((float) getWidth() / resimW, (float) getHeight() / resimH);
    }

    void sigdir() {
        // With no bitmap, or before layout, there is nothing to fit; the next onSizeChanged or
        // setImageBitmap call tries again.
        if (resimW == 0 || getWidth() == 0) {
            return;
        }
        float s = sigma();
        matrix.setScale(s, s);
        // Centres the leftover space. Example: a 400-wide view, width 40 and scale 10 leave 0 on
        // x.
        matrix.postTranslate((getWidth() - s * resimW) / 2, (getHeight() - s * resimH) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With any other value of Arac the touch is still consumed but nothing moves.
        if (ResimDuzenView.Arac.equals("zoom")) {
            olcek.onTouchEvent(event);
        } else if (ResimDuzenView.Arac.equals("move")) {
            // sonX/sonY update on every event, DOWN included, so the first MOVE measures from the
            // press point and DOWN itself moves nothing.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - sonX, event.getY() - sonY);
                fixTrans();
            }
            sonX = event.getX();
            sonY = event.getY();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Holds the picture inside the view, and centred along a side where it is smaller. */
    public void fixTrans() {
        matrix.getValues(degerler);
        float s = degerler[Matrix.MSCALE_X];
        degerler[Matrix.MTRANS_X] = sinirla(degerler[Matrix.MTRANS_X], getWidth(), resimW * s);
        degerler[Matrix.MTRANS_Y] = sinirla(degerler[Matrix.MTRANS_Y], getHeight(), resimH * s);
        matrix.setValues(degerler);
        setImageMatrix(matrix);
    }

    /**
     * For a picture wider than the view, kayma is held between gorunum-resim and 0, so no gap
     * shows at either edge. Example: view 400, picture 800 gives -400..0, and a kayma of 5000
     * becomes 0.
     */
    static float sinirla(float kayma, float gorunum, float resim) {
        if (resim <= gorunum) {
            return (gorunum - resim) / 2;
        }
        return Math.min(0, Math.max(gorunum - resim, kayma));
    }
}
