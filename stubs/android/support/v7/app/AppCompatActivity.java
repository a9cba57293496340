// Stand-in for the support library's AppCompatActivity, which no registry here serves with its
// dependencies: the activities use only what the platform Activity already has.
package android.support.v7.app;

import android.app.Activity;

/**
 * Requires no AppCompat theme, unlike the library.
 */
public class AppCompatActivity extends Activity {
}
