/*
 * Shows a splash image, plays one animation on it, and opens HomeActivity when that animation
 * ends. The screen is kept on, and the window format is set to 32-bit RGBA while the splash is
 * visible. The end listener starts a second animation on the same image just before launching the
 * next activity, so the image changes while the home screen opens.
 */
package tordenex.dangdut.bongos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import dandy.percussion.R;

public class SplashScreenActivity extends AppCompatActivity {
    private boolean unusedFlag = false;
    String[] recordAudioPermission = new String[]{Manifest.permission.RECORD_AUDIO};
    private SharedPreferences prefs;

    /**
     * The listener is attached after startAnimation, which is fine because onAnimationEnd fires
     * later on the UI thread.
     */
    private void animateThenOpenHome() {

        final ImageView imageView = findViewById(R.id.imageView);
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.alpha);
        // This is final so the anonymous listener can use it in onAnimationEnd.
        final Animation animation2 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_fade_out);

        imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(animation2);
                // The next activity starts on top, and this one is not finished here.
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window surface to 8 bits per channel including alpha once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash_screen);

        prefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        animateThenOpenHome();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
