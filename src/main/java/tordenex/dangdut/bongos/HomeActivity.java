/*
 * Shows the home screen: a banner ad, a start button that opens MainActivity, and a back-press
 * guard. Back presses go through onBackPressed. While confirmExit is true it shows a yes/no dialog
 * from showExitDialog; otherwise it quits at once. Quitting moves the task to the background,
 * finishes this activity and then ends the whole process.
 */
package tordenex.dangdut.bongos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dandy.percussion.R;

public class HomeActivity extends AppCompatActivity {

    private Button startButton;
    private boolean unusedFlag = false;
    /**
     * When true, back opens the confirmation dialog; when false, back quits without asking.
     */
    private boolean confirmExit = true;

    /**
     * The layout is inflated with a null root because the dialog supplies its own container
     * through setView, so no parent exists yet.
     */
    @SuppressLint("InflateParams")
    public void showExitDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_info, null);
        TextView textView = dialogView.findViewById(R.id.tv_message);
        textView.setText(getString(R.string.text_confirm_signout));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dialogView).setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Order matters: the task goes to the background first, finish drops this
                // activity, and System.exit(1) then ends the process, including activities still
                // on the stack. Nothing after exit runs.
                moveTaskToBack(true);
                finish();
                System.exit(1);
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (confirmExit) {
            showExitDialog();
        } else {
            // This is the same quit sequence as the dialog's yes button, run without asking.
            moveTaskToBack(true);
            finish();
            System.exit(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The banner loads asynchronously with a default request; the screen works whether or not
        // an ad arrives.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        startButton = findViewById(R.id.btn1);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity returns at once, so the press animation below plays here while
                // MainActivity opens. HomeActivity stays on the back stack underneath.
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(intent);
                Animation animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.button);
                startButton.startAnimation(animation);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
