/*
 * Checks that the launcher intent opens SplashScreenActivity, that creating it starts a 1500 ms
 * logo animation without opening anything yet, and that going on through the lifecycle opens
 * HomeActivity.
 */
package tordenex.dangdut.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dandy.percussion.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherFadesTheLogoInThenOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        // Only create runs at first, so the checks that follow see the state right after onCreate.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launch).create();
        SplashScreenActivity splash = controller.get();
        ImageView logo = splash.findViewById(R.id.imageView);
        assertEquals(1500, logo.getAnimation().getDuration());
        // peek leaves the queue untouched, so the later get still finds the home intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The remaining steps up to visible are what lead to HomeActivity being started.
        controller.start().postCreate(null).resume().visible();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
