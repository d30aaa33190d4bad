package fuko.image_gta_effect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

/** Steps a tutorial given as panel and OK-button id pairs, checking that one panel shows at a time. */
class TutorialAdimlari {
    /**
     * Ids alternate panel, then its OK button. An odd count throws at the last i + 1.
     */
    static void kontrol(Activity activity, int... paneller) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial).getVisibility());
        for (int i = 0; i < paneller.length; i += 2) {
            assertEquals(View.VISIBLE, activity.findViewById(paneller[i]).getVisibility());
            activity.findViewById(paneller[i + 1]).performClick();
            assertEquals(View.INVISIBLE, activity.findViewById(paneller[i]).getVisibility());
        }
        // After the last OK, the whole tutorial overlay is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tutorial).getVisibility());
    }
}
