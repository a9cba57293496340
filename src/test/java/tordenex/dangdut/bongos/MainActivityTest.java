/*
 * Drives the drum board, MainActivity, under Robolectric: touches on instrument images play
 * samples, and a song picker lists three built-in songs followed by tracks from a fake MediaStore,
 * plays the chosen one and can be stopped. TrackStore serves those tracks, and useTracks must run
 * before the activity is built for the songs to be listed when it loads them. The permission tests
 * cover a denied read permission: the request made on start, the rationale dialog, the dialog that
 * leads to the app's settings, and loading songs after a later grant.
 */
package tordenex.dangdut.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

import dandy.percussion.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The storage permission that gates loading device songs; granting or withholding it picks
     * which branch the activity takes.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * The grant must come before the build, because the activity checks the permission while it is
     * being set up; with false it stays denied, which triggers a request or a dialog.
     */
    private MainActivity openBoard(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A MediaStore that lists {@link #tracks} (title, path) and gives no cursor while that is null. */
    public static class TrackStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can only
         * reach it through the class; each row is {title, path}.
         */
        static String[][] tracks;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor is how the "Something Went Wrong." case is produced.
            if (tracks == null) {
                return null;
            }
            // Only TITLE and DATA are offered, in that order, matching the row order; uri,
            // projection, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            for (String[] track : tracks) {
                cursor.addRow(track);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts these device tracks in the MediaStore and lets every song be played. */
    private static void useTracks(String[]... tracks) {
        TrackStore.tracks = tracks;
        // Registering under MediaStore's authority routes the activity's audio queries to
        // TrackStore.
        Robolectric.setupContentProvider(TrackStore.class, MediaStore.AUTHORITY);
        // ShadowMediaPlayer needs media info for a source before it can be prepared; every source
        // gets a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Rows 0 to 2 are the built-in songs and device tracks start at row 3, as the asserted title
     * list shows.
     */
    private static void pick(MainActivity board, int row) {
        board.findViewById(R.id.btn_pilih_lagu).performClick();
        ListView list = board.findViewById(R.id.songRecyclerView);
        // The click goes straight to the list's item listener with no row view; position and id
        // are both the row.
        list.performItemClick(null, row, row);
    }

    private static void assertPlaying(MainActivity board, String source) {
        // toDataSource builds the same key the shadow records from setDataSource, so both file
        // paths and resource URIs compare equal.
        assertEquals(DataSource.toDataSource(source), shadowOf(board.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(board.mediaPlayer).getState());
        assertEquals(View.VISIBLE, board.findViewById(R.id.stop).getVisibility());
    }

    private static void touch(View view, int action) {
        // Time and coordinates are all 0; only the action matters, since the event goes straight
        // to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Clicks a dialog button and lets the dialog close. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBoardShown(MainActivity board) {
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_board).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.layout_song).getVisibility());
    }

    /**
     * For each of the twelve image and sample pairs, a move or an up plays nothing, and only a
     * down plays that image's own sample and starts an animation on it.
     */
    @Test
    public void touchDownOnEachInstrumentPlaysItsOwnSample() {
        MainActivity board = openBoard(false);
        ShadowSoundPool pool = shadowOf(board.soundPool);
        int[][] instruments = {
                {R.id.symbal_left, R.raw.timbale_left}, {R.id.symbal_right, R.raw.timbale_right},
                {R.id.conga_tengah, R.raw.conga_tengah}, {R.id.conga_kanan, R.raw.conga_kanan},
                {R.id.conga_left, R.raw.conga_left}, {R.id.conga_center, R.raw.conga_center},
                {R.id.conga_right, R.raw.conga_right}, {R.id.cowbell, R.raw.cowbell},
                {R.id.tamborin, R.raw.tambourine}, {R.id.crash, R.raw.crash_right},
                {R.id.crash2, R.raw.crash2}, {R.id.crash3, R.raw.crash3}};
        for (int[] instrument : instruments) {
            View image = board.findViewById(instrument[0]);
            touch(image, MotionEvent.ACTION_MOVE);
            touch(image, MotionEvent.ACTION_UP);
            assertFalse(pool.wasResourcePlayed(instrument[1]));

            touch(image, MotionEvent.ACTION_DOWN);
            assertTrue(pool.wasResourcePlayed(instrument[1]));
            assertNotNull(image.getAnimation());
            // Clearing makes the next image's checks see only its own plays.
            pool.clearPlayed();
        }
    }

    /**
     * Choose, cancel, then choose again must still list five titles, so reopening the picker does
     * not append the device tracks a second time.
     */
    @Test
    public void pickerListsEachSongOnceAndEachRowPlaysItsOwnSong() {
        useTracks(new String[]{"Track A", "/sdcard/Music/a.mp3"}, new String[]{"Track B", "/sdcard/Music/b.mp3"});
        MainActivity board = openBoard(true);

        board.findViewById(R.id.btn_pilih_lagu).performClick();
        board.findViewById(R.id.btn_cancle).performClick();
        board.findViewById(R.id.btn_pilih_lagu).performClick();

        assertEquals(View.VISIBLE, board.findViewById(R.id.layout_song).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.ll_board).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.btn_pilih_lagu).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.btn_cancle).getVisibility());
        assertEquals(Arrays.asList("Despacito", "Shape of You", "Let me love you", "Track A", "Track B"), board.titles);

        // Row 2 is "Let me love you", played from the app's raw resource by its android.resource
        // URI.
        pick(board, 2);
        assertBoardShown(board);
        assertPlaying(board, "android.resource://dandy.percussion/" + R.raw.letmeloveyou);
        MediaPlayer previous = board.mediaPlayer;
        pick(board, 4);
        assertPlaying(board, "/sdcard/Music/b.mp3");
        // The earlier player has been released before the new song starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
    }

    @Test
    public void emptyOrMissingMediaStoreIsToldByAToast() {
        MainActivity board = openBoard(true);
        assertEquals("No Music Found on SD Card.", ShadowToast.getTextOfLatestToast());
        assertTrue(board.titles.isEmpty());

        // The cast passes null as the whole varargs array, so tracks becomes null rather than
        // holding one null row.
        useTracks((String[][]) null);
        board.findViewById(R.id.btn_pilih_lagu).performClick();

        assertEquals("Something Went Wrong.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plays device row 3, stops it, then shows a stopped player does not block the next pick.
     */
    @Test
    public void stopStopsTheSongUntilTheNextPick() {
        useTracks(new String[]{"Track A", "/sdcard/Music/a.mp3"});
        MainActivity board = openBoard(true);
        pick(board, 3);

        board.findViewById(R.id.stop).performClick();

        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(board.mediaPlayer).getState());
        assertEquals(View.GONE, board.findViewById(R.id.stop).getVisibility());
        pick(board, 0);
        assertPlaying(board, "android.resource://dandy.percussion/" + R.raw.despacito);
    }

    @Test
    public void aTrackThatCannotBeOpenedLeavesTheBoardWorking() {
        useTracks(new String[]{"Broken", "/sdcard/Music/broken.mp3"});
        // setDataSource for this path will throw IOException, so picking row 3 fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/broken.mp3"), new IOException());
        MainActivity board = openBoard(true);

        pick(board, 3);
        // Stop is still clicked after the failed open, then a built-in song must play normally.
        board.findViewById(R.id.stop).performClick();
        pick(board, 1);

        assertPlaying(board, "android.resource://dandy.percussion/" + R.raw.shapeofyou);
    }

    /**
     * Cancel and back each close the picker and bring back the choose button, and back here does
     * not finish the activity.
     */
    @Test
    public void cancelOrBackClosesThePickerAndKeepsTheBoard() {
        MainActivity board = openBoard(true);
        View choose = board.findViewById(R.id.btn_pilih_lagu);
        View cancel = board.findViewById(R.id.btn_cancle);

        choose.performClick();
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertBoardShown(board);
        assertEquals(View.VISIBLE, choose.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());

        choose.performClick();
        board.onBackPressed();
        assertBoardShown(board);
        assertEquals(View.VISIBLE, choose.getVisibility());
        assertFalse(board.isFinishing());
    }

    @Test
    public void deniedStorageIsAskedForThenSentToSettingsAndAGrantLoadsTheSongs() {
        // No grant here, so setup requests the permission; the controller is kept so the lifecycle
        // can be driven later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity board = controller.get();
        assertEquals(100, shadowOf(board).getLastRequestedPermission().requestCode);

        View choose = board.findViewById(R.id.btn_pilih_lagu);
        choose.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(board.getString(R.string.text_permission_storage_song2), shadowOf(dialog).getMessage().toString());
        // The positive button opens the app's details settings for its own package and tells the
        // user with a toast.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(board).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:dandy.percussion", settings.getDataString());
        assertEquals("Go to Permissions to Allow Storage File", ShadowToast.getTextOfLatestToast());

        choose.performClick();
        // The negative button just closes the dialog and leaves the board shown.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertBoardShown(board);

        useTracks(new String[]{"Track A", "/sdcard/Music/a.mp3"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Pausing and resuming after the grant loads the songs again: 4 titles are the 3 built-in
        // songs plus Track A.
        controller.pause().resume();
        assertEquals(4, board.titles.size());
    }

    @Test
    public void rationaleDialogAsksForTheStorageAgain() {
        // With the rationale flag set, setup shows an explanation dialog instead of requesting the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(READ, true);
        MainActivity board = openBoard(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(board.getString(R.string.text_permission_storage_song), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(board).getLastRequestedPermission());

        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // Only the positive button sends the request, with the same code 100 used on start.
        assertEquals(100, shadowOf(board).getLastRequestedPermission().requestCode);
    }

    /**
     * Back on the board itself, with no picker open, releases the player, sets RESULT_OK and
     * finishes.
     */
    @Test
    public void backOnTheBoardReleasesThePlayersAndFinishes() {
        MainActivity board = openBoard(false);

        board.onBackPressed();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(board.mediaPlayer).getState());
        assertEquals(Activity.RESULT_OK, shadowOf(board).getResultCode());
        assertTrue(board.isFinishing());
    }
}
