/*
 * Runs a percussion board plus a backing-track player. Twelve image views each play a preloaded
 * SoundPool sample with a press animation on ACTION_DOWN. A song panel lists three bundled raw
 * tracks and then the device's MediaStore audio. The flow runs from chooseSongButton to
 * checkStoragePermission, which calls loadSongs once the read permission is granted; a row click
 * then calls playSong, which replaces the single shared mediaPlayer. inSongSelection records
 * whether the panel or the board is showing, and onBackPressed reads it to decide between closing
 * the panel and releasing audio and finishing. onResume repeats the permission check and the
 * sample load each time the activity comes back.
 */
package tordenex.dangdut.bongos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dandy.percussion.R;

public class MainActivity extends AppCompatActivity {

    /**
     * These are one-element arrays: element 0 is the permission name, also used as the
     * SharedPreferences key, and the whole array is what requestPermissions takes.
     */
    private String[] readStoragePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private String[] writeStoragePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    MediaPlayer mediaPlayer;
    SoundPool soundPool;
    private ListView songListView;
    ContentResolver contentResolver;
    Cursor cursor;
    /**
     * titles is the list the adapter wraps, so loadSongs edits it in place. paths holds only
     * device tracks, parallel to the titles rows after the bundled names.
     */
    List<String> titles, paths;
    ArrayAdapter<String> adapter;
    /**
     * Set when the user is sent to this app's settings screen to grant storage access.
     */
    private boolean openedSettings = false;
    private RelativeLayout songLayout, boardLayout;
    private Button chooseSongButton, cancelButton, stopButton;
    private Context context;
    private SharedPreferences prefs;
    /**
     * These ids come from SoundPool.load and mean something only to the soundPool that issued
     * them. Each loadSounds call overwrites them with fresh ids.
     */
    private int congaTengahSoundId, congaKananSoundId,congaLeftSoundId, congaCenterSoundId, congaRightSoundId,
            crash2SoundId, cowbellSoundId, tambourineSoundId, timbaleLeftSoundId, timbaleRightSoundId, crashRightSoundId, crash3SoundId;

    /**
     * songNames and rawSongIds are parallel: index i names and plays the same bundled track. Their
     * lengths must stay equal, because loadSongs offsets rows by songNames.length while playSong
     * tests against rawSongIds.length.
     */
    private final String[] songNames = {"Despacito", "Shape of You", "Let me love you"};
    private final int[] rawSongIds = {R.raw.despacito, R.raw.shapeofyou, R.raw.letmeloveyou};
    private ImageView congaTengahView, congaKananView, congaLeftView, congaCenterView, congaRightView,
            symbalLeftView, symbalRightView, crashView, cowbellView, tambourineView, crash2View, crash3View;

    /**
     * Empty seeds for titles and paths, which onCreate copies into growable lists.
     */
    String[] emptyTitles = new String[0];
    String[] emptyPaths = new String[0];
    /**
     * True while the song panel is visible; back then closes the panel instead of leaving.
     */
    private boolean inSongSelection = false;

    // Indices below rawSongIds.length play a bundled track; any other index plays the file at the
    // given path.
    public void playSong(String path, int selectedIndex) {
        // The old player is released before a new one replaces it, so the previous track stops
        // before the next one starts.
        mediaPlayer.release();
        if (selectedIndex < rawSongIds.length) {
            // create prepares the player synchronously. The application context keeps the player
            // from holding a reference to this activity.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), rawSongIds[selectedIndex]);
        } else {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
        }
        // create() gives null for a file that cannot be prepared; an idle player then takes its
        // place.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Runs from onCreate and again from each onResume. Each call queues all twelve files into the
     * same pool again and replaces the stored ids. Loading is asynchronous, so a tap made before
     * its sample finishes loading may play nothing.
     */
    public void loadSounds() {
        congaTengahSoundId = soundPool.load(this, R.raw.conga_tengah, 1);
        congaKananSoundId = soundPool.load(this, R.raw.conga_kanan, 1);
        congaLeftSoundId = soundPool.load(this, R.raw.conga_left,2);
        congaCenterSoundId = soundPool.load(this, R.raw.conga_center, 1);
        congaRightSoundId = soundPool.load(this, R.raw.conga_right, 1);
        timbaleLeftSoundId = soundPool.load(this, R.raw.timbale_left, 1);
        timbaleRightSoundId = soundPool.load(this, R.raw.timbale_right, 1);
        cowbellSoundId = soundPool.load(this, R.raw.cowbell, 1);
        tambourineSoundId = soundPool.load(this, R.raw.tambourine, 1);
        crashRightSoundId = soundPool.load(this, R.raw.crash_right, 1);
        crash2SoundId = soundPool.load(this, R.raw.crash2, 1);
        crash3SoundId = soundPool.load(this, R.raw.crash3, 1);
    }

    /**
     * Granted: loadSongs runs at once. Not granted, with the system asking for a rationale: a
     * dialog explains and then requests. Not granted, no rationale, and the prefs flag unset: this
     * is a first ask, so the request goes straight out. Flag set and no rationale: a dialog offers
     * the app settings screen instead. Returning from settings triggers onResume, which calls this
     * again.
     */
    public void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, readStoragePermission[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, readStoragePermission[0])) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The title and message are wrapped in a font tag so Html.fromHtml renders them in
                // that fixed color.
                alertDialog.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.text_permission_storage) + "</font>"));
                alertDialog.setMessage(Html.fromHtml("<font color='#000000'>" + getString(R.string.text_permission_storage_song) + "</font>"));
                alertDialog.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Request code 100 tags this storage request; it is the same code used by
                        // the direct request below.
                        ActivityCompat.requestPermissions(MainActivity.this, readStoragePermission, 100);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Declining leaves the panel for the board, even though the choose-song
                        // handler has just shown it.
                        songLayout.setVisibility(View.GONE);
                        boardLayout.setVisibility(View.VISIBLE);
                    }
                });
                alertDialog.show();
            } else {
                // The key is the permission name. false means this method has never stored the
                // flag, so the prompt is shown directly.
                if (!prefs.getBoolean(readStoragePermission[0], false)) {
                    ActivityCompat.requestPermissions(this, readStoragePermission, 100);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.text_permission_storage) + "</font>"));
                    alertDialog.setMessage(Html.fromHtml("<font color='#000000'>" + getString(R.string.text_permission_storage_song2) + "</font>"));
                    alertDialog.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            openedSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI with this app's name makes the settings screen open on
                            // this app's details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 101);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Allow Storage File", Toast.LENGTH_LONG).show();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            songLayout.setVisibility(View.GONE);
                            boardLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    alertDialog.show();
                }
            }
            // Written after whichever branch ran, whenever permission is missing. A later call
            // with no rationale therefore goes to the settings dialog. commit writes
            // synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(readStoragePermission[0], true);
            editor.commit();
        } else {
            loadSongs();
        }
    }

    /**
     * Fills titles in list order: first the bundled songNames, then one row per device track.
     * paths holds only the device tracks, so a list position is offset by songNames.length from
     * its paths index. Both lists are emptied first, so each load lists every song once. With no
     * cursor or no rows, nothing is added, not even the bundled names.
     */
    public void loadSongs() {
        // Clearing first means a reload from onResume does not append a second copy of every song.
        titles.clear();
        paths.clear();
        contentResolver = context.getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns. The query runs on the calling thread, which here
        // is the UI thread.
        cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            Toast.makeText(context, "Something Went Wrong.", Toast.LENGTH_LONG).show();
        } else if (!cursor.moveToFirst()) {
            Toast.makeText(context, "No Music Found on SD Card.", Toast.LENGTH_LONG).show();
            cursor.close();
        } else {
            // Column indices are looked up once, before the loop, and reused for every row.
            int titleInt = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int pathInt = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
            // The bundled names go in only after at least one device row exists; that is why an
            // empty library hides them too.
            titles.addAll(Arrays.asList(songNames));
            // This is a do-while because moveToFirst already sits on row 0; a plain while would
            // skip that row.
            do {
                String currentTitle = cursor.getString(titleInt);
                String currentPath = cursor.getString(pathInt);
                titles.add(currentTitle);
                paths.add(currentPath);
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Setting the adapter again makes the list redraw from the edited titles. Each load also
        // replaces the item-click listener with a fresh one.
        songListView.setAdapter(adapter);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseSongButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                inSongSelection = false;
                boardLayout.setVisibility(View.VISIBLE);
                songLayout.setVisibility(View.GONE);

                // Rows below songNames.length are the bundled songs, and
                // later rows index paths without them. For example, list row 5 is paths index 2.
                playSong(position >= songNames.length ? paths.get(position - songNames.length) : null, position);
                // The stop button appears after each pick so the chosen track can be halted.
                stopButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the board; from the panel it just returns to the
        // board.
        if (inSongSelection) {
            chooseSongButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            inSongSelection = false;
            boardLayout.setVisibility(View.VISIBLE);
            songLayout.setVisibility(View.GONE);
        } else {
            soundPool.stop(1);
            // The pool and the player are released before finish so their native audio resources
            // go with the activity. The stored sound ids mean nothing after release.
            soundPool.release();
            mediaPlayer.stop();
            mediaPlayer.release();
            // RESULT_OK with an empty intent reaches only a caller that used
            // startActivityForResult.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept so loadSongs can reach the content resolver and show toasts from inside listeners.
        context = this;

        // This prefs file holds the asked-before flag that checkStoragePermission reads and
        // writes.
        prefs = getSharedPreferences("permissionStorage2", MODE_PRIVATE);
        // An idle player exists from the start, so playSong's release and the back press's stop
        // always have an object to act on.
        mediaPlayer = new MediaPlayer();
        // Up to five samples can sound at once. Quick hits on several pads overlap until that
        // limit.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        loadSounds();

        songListView = findViewById(R.id.songRecyclerView);
        // These are copied into ArrayList because a list from Arrays.asList alone is fixed-size
        // and would throw on clear or add.
        titles = new ArrayList<String>(Arrays.asList(emptyTitles));
        paths = new ArrayList<String>(Arrays.asList(emptyPaths));
        // The adapter holds titles by reference, so its rows follow whatever loadSongs puts in
        // that list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
        chooseSongButton = findViewById(R.id.btn_pilih_lagu);
        cancelButton = findViewById(R.id.btn_cancle);
        songLayout = findViewById(R.id.layout_song);
        boardLayout = findViewById(R.id.ll_board);
        stopButton = findViewById(R.id.stop);

        chooseSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before the panel is shown. If it loads songs, the list is filled
                // first. If it opens a dialog, that dialog's No handler runs later and hides the
                // panel again.
                checkStoragePermission();
                songLayout.setVisibility(View.VISIBLE);
                chooseSongButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                inSongSelection = true;
                boardLayout.setVisibility(View.GONE);
                // Rebinding refreshes the list with the current titles, whatever the permission
                // branch did.
                songListView.setAdapter(adapter);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSongButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                inSongSelection = false;
                boardLayout.setVisibility(View.VISIBLE);
                songLayout.setVisibility(View.GONE);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopButton.setVisibility(View.GONE);
                // stop() leaves the player unusable until reset; the next playSong releases it
                // and makes a new one.
                mediaPlayer.stop();
            }
        });

        congaTengahView = findViewById(R.id.conga_tengah);
        congaKananView = findViewById(R.id.conga_kanan);
        congaLeftView = findViewById(R.id.conga_left);
        congaCenterView = findViewById(R.id.conga_center);
        congaRightView = findViewById(R.id.conga_right);
        symbalLeftView = findViewById(R.id.symbal_left);
        symbalRightView = findViewById(R.id.symbal_right);
        cowbellView = findViewById(R.id.cowbell);
        tambourineView = findViewById(R.id.tamborin);
        crashView = findViewById(R.id.crash);
        crash2View = findViewById(R.id.crash2);
        crash3View = findViewById(R.id.crash3);

        // Each pad gets its own listener on its own view and id. Adding a pad needs a loaded id, a
        // view lookup and a listener in this same form.
        symbalLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Only ACTION_DOWN counts, so a sample plays once per press and not again on move
                // or release. Returning true consumes the gesture so the view keeps getting its
                // events.
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    symbalLeftView.startAnimation(animation);
                    // The sample plays at full left and right volume, at priority 0 and with no
                    // loop, so each press sounds once.
                    soundPool.play(timbaleLeftSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        symbalRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    symbalRightView.startAnimation(animation);
                    soundPool.play(timbaleRightSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        congaTengahView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    congaTengahView.startAnimation(animation);
                    soundPool.play(congaTengahSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        congaKananView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    congaKananView.startAnimation(animation);
                    soundPool.play(congaKananSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        congaLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    congaLeftView.startAnimation(animation);
                    // congaLeft is the one sample queued with load priority 2; the others use 1.
                    soundPool.play(congaLeftSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        congaCenterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    congaCenterView.startAnimation(animation);
                    soundPool.play(congaCenterSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        congaRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    congaRightView.startAnimation(animation);
                    soundPool.play(congaRightSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        cowbellView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    cowbellView.startAnimation(animation);
                    soundPool.play(cowbellSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        tambourineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    tambourineView.startAnimation(animation);
                    soundPool.play(tambourineSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        crashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    crashView.startAnimation(animation);
                    // crashView plays the crash_right sample.
                    soundPool.play(crashRightSoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        crash2View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    crash2View.startAnimation(animation);
                    soundPool.play(crash2SoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

        crash3View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent == null || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.button);
                    crash3View.startAnimation(animation);
                    soundPool.play(crash3SoundId, 1, 1, 0, 0, 0);
                }
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so the first launch checks the permission and
        // loads the samples a second time.
        super.onResume();
        checkStoragePermission();
        // The samples are reloaded into the existing pool on every resume; the taps then use the
        // newest ids.
        loadSounds();
    }

}
