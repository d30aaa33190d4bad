// Stand-in for the support library's AppCompatActivity, which no registry here serves.
// ResimDuzenView uses only Activity's members, so this adds nothing to Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the real class, it needs no AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
