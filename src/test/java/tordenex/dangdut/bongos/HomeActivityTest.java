/*
 * Checks the home screen: a fresh HomeActivity is built through its whole setup before each test,
 * one test covers the banner and the start button, the other the exit dialog that back opens.
 */
package tordenex.dangdut.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dandy.percussion.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void bannerGetsAnAdAndStartOpensTheBoard() {
        // isLoading turns true once loadAd has been handed a request, so this shows the activity
        // asked the banner for an ad during setup.
        assertTrue(((AdView) home.findViewById(R.id.adView)).isLoading());

        Button start = home.findViewById(R.id.btn1);
        start.performClick();

        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // takes the first recorded intent off that queue.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(start.getAnimation());
    }

    @Test
    public void backAsksBeforeExitAndNoStaysHome() {
        home.onBackPressed();

        // The dialog carries its own view with tv_message, so the text is read from that view, not
        // from the dialog's message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_message);
        assertEquals(home.getString(R.string.text_confirm_signout), message.getText().toString());
        assertEquals(home.getString(R.string.text_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissal is posted to the main looper; idle runs it before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // Only the negative button was pressed, so the activity must still be running.
        assertFalse(home.isFinishing());
    }
}
