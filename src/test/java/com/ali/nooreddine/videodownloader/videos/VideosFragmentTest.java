/*
 * Robolectric tests of the videos screen, reached through MainActivity's bottom navigation. Each
 * test first puts media files into the public Video Downloader folder, then opens the tab and
 * checks listing, previews, sharing, deleting and MP3 conversion. Real audio and video come from
 * JAVE's bundled ffmpeg with lavfi test sources. One-byte files are used where only names, dates
 * and shadowed metadata matter. Helpers find rows by their name text and drive the main looper by
 * hand, with idle for queued work and await for background work.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;
import ws.schild.jave.process.ProcessWrapper;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    /**
     * lavfi sine source giving two seconds of generated tone; callers add the audio codec.
     */
    private static final String SOUND = "-f lavfi -i sine=duration=2";
    /**
     * lavfi testsrc pattern of two seconds at 64x48 and 10 frames per second, encoded as MPEG-4.
     * Used with SOUND and -shortest, it gives a clip of about two seconds, which the 150 ms
     * tolerance in the conversion test relies on.
     */
    private static final String PICTURE = "-f lavfi -i testsrc=duration=2:size=64x48:rate=10 -c:v mpeg4";

    /**
     * openVideosTab points external storage at this folder's parent, so the content URIs used for
     * sharing resolve to files here.
     */
    private final File folder = Environment.getExternalStoragePublicDirectory("Video Downloader");
    /**
     * Kept so a test can push the activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void listsMediaByTabAndOpensPreviews() throws Exception {
        File older = media("older.mp4", null);
        File newer = media("newer.mp4", null);
        File song = media("song.m4a", null);
        // The two timestamps are distinct so the expected order is fixed: newer.mp4 first, then
        // older.mp4.
        older.setLastModified(1_500_000_000_000L);
        newer.setLastModified(1_600_000_000_000L);
        // 125000 ms is 2 min 5 s, which the row shows as 02:05; older.mp4 gets no metadata and
        // shows 00:00.
        ShadowMediaMetadataRetriever.addMetadata(newer.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        // A 2000 ms media info lets the audio preview's MediaPlayer prepare the one-byte song
        // file. EMULATE makes calls made in a wrong player state behave as a real MediaPlayer
        // would.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        openVideosTab();

        // Only the .mp4 files are listed on the first tab, and song.m4a shows only on tab 1.
        assertEquals(Arrays.asList("newer.mp4", "older.mp4"), names());
        assertEquals(Utils.getDate(newer.lastModified()), text(row("newer.mp4"), R.id.date));
        assertEquals("02:05", text(row("newer.mp4"), R.id.duration));
        assertEquals("00:00", text(row("older.mp4"), R.id.duration));

        row("newer.mp4").performClick();
        idle();
        assertTrue(shown() instanceof MediaPreviewFragment);
        assertEquals("newer.mp4", ((Toolbar) shown().getView().findViewById(R.id.toolbar)).getTitle());
        // Back removes the preview and puts VideosFragment back in the frame.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VideosFragment);

        tab(1);
        assertEquals(Arrays.asList("song.m4a"), names());
        row("song.m4a").performClick();
        idle();
        AudioPreviewFragment preview = (AudioPreviewFragment) shown();
        assertTrue(preview.isPlaying());

        // Sent to the background the sound stops, and back it plays again.
        controller.pause().stop();
        assertFalse(preview.isPlaying());
        controller.restart().resume();
        assertTrue(preview.isPlaying());
    }

    @Test
    public void itemMenuSharesConvertingM4aAndDeletes() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Five one-byte clips with rising modification times, so clip5 is the newest.
            media("clip" + i + ".mp4", null).setLastModified(i * 1_000_000L);
        }
        media("song.m4a", SOUND + " -c:a aac");
        openVideosTab();
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.videos_list)).getAdapter();
        // Six items for five clips: position 5 holds an extra row of view type 2.
        assertEquals(6, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(5));

        menu("clip5.mp4", R.id.action_share);
        // clip5 is shared as video/mp4 through a content URI ending in its file name.
        assertShared("video/mp4", "/clip5.mp4");

        menu("clip5.mp4", R.id.action_delete);
        assertFalse(new File(folder, "clip5.mp4").exists());
        // The count drops from 6 to 4: the deleted row and the type-2 row both go, leaving the
        // four remaining clips.
        assertEquals(4, adapter.getItemCount());
        assertFalse(names().contains("clip5.mp4"));

        tab(1);
        menu("song.m4a", R.id.action_share);
        // Sharing the m4a starts only after background work finishes, so the test polls until a
        // started activity appears.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertShared("audio/mpeg", "/song.mp3");
        assertTrue(names().contains("song.mp3"));
    }

    @Test
    public void convertsVideoToMp3ThroughItemMenu() throws Exception {
        // A real two-second clip with picture and sound; -shortest ends the output at the shorter
        // stream.
        media("clip.mp4", PICTURE + " " + SOUND + " -c:a aac -shortest");
        openVideosTab();

        menu("clip.mp4", R.id.action_convert_to_mp3);
        // The progress dialog is captured immediately, before await waits for it to close.
        Dialog loader = ShadowDialog.getLatestDialog();
        await(() -> !loader.isShowing());
        assertEquals(activity.getString(R.string.converting), text(loader.getWindow().getDecorView(), R.id.message));
        TextView percentage = loader.findViewById(R.id.percentageText);
        assertEquals(View.VISIBLE, percentage.getVisibility());
        // After closing, the dialog still shows its message and a visible percentage such as 37%.
        assertTrue(percentage.getText().toString().matches("\\d+%"));
        // Once conversion is done, the screen moves to tab 1, where clip.mp3 is the only item
        // listed.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(Arrays.asList("clip.mp3"), names());
        // JAVE reads the output back: it must be mp3 and last 2000 ms, give or take 150 ms.
        MultimediaInfo info = new MultimediaObject(new File(folder, "clip.mp3")).getInfo();
        assertEquals("mp3", info.getFormat());
        assertEquals(2000, info.getDuration(), 150);
    }

    @Test
    public void convertingVideoWithoutSoundShowsFailure() throws Exception {
        // Picture only with no audio stream, so MP3 conversion has no sound to encode and must
        // fail.
        media("mute.mp4", PICTURE);
        openVideosTab();

        menu("mute.mp4", R.id.action_convert_to_mp3);
        // Waits until the latest dialog is a support AlertDialog, the failure message that follows
        // the progress dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(activity.getString(R.string.failed_to_convert_to_mp3),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // A failed conversion must leave no mute.mp3 behind.
        assertFalse(new File(folder, "mute.mp3").exists());
    }

    /**
     * Makes a file in the download folder: with JAVE's ffmpeg from the given arguments, or one
     * byte when there are none.
     */
    private File media(String name, String ffmpegArgs) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        if (ffmpegArgs == null) {
            Files.write(file.toPath(), new byte[]{1});
            return file;
        }
        // The ffmpeg binary comes from JAVE's DefaultFFMPEGLocator. Arguments are split on single
        // spaces, so no argument may itself contain a space.
        try (ProcessWrapper ffmpeg = new DefaultFFMPEGLocator().createExecutor()) {
            // -loglevel error keeps the output short, -y overwrites an existing file, and the
            // output path is added last.
            for (String arg : ("-loglevel error -y " + ffmpegArgs).split(" ")) {
                ffmpeg.addArgument(arg);
            }
            ffmpeg.addArgument(file.getPath());
            ffmpeg.execute();
            // A nonzero exit, for example from a missing lavfi filter or encoder, fails the test
            // here rather than later.
            assertEquals(0, ffmpeg.getProcessExitCode());
        }
        return file;
    }

    /**
     * On a device the public folders are in external storage; Robolectric keeps them apart, so
     * the FileProvider root is set to the download folder's parent. FileProvider caches its roots
     * per process, so only one test shares.
     */
    private void openVideosTab() {
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // The permission is granted before the activity is built, so the app finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_videos);
        idle();
        assertTrue(shown() instanceof VideosFragment);
    }

    private void assertShared(String type, String pathEnd) {
        // Consumes the next started activity, so each share must be checked once and in the order
        // it happened.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // This flag gives the receiving app read access to the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The path is also the assertion message, so a failure shows the whole URI path.
        assertTrue(uri.getPath(), uri.getPath().endsWith(pathEnd));
    }

    /**
     * Clicks the row's options, then the item of the support PopupMenu's shown list.
     */
    private void menu(String name, int itemId) {
        row(name).findViewById(R.id.options).performClick();
        idle();
        // The popup's content view is the ListView of menu items; every item whose id matches is
        // clicked.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /**
     * Built from attached children in child order, so only rows the RecyclerView has laid out are
     * included.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(text(row, R.id.name));
        }
        return names;
    }

    private View row(String name) {
        // An absent name gives index -1, and get then throws IndexOutOfBoundsException.
        return rows().get(names().indexOf(name));
    }

    /**
     * The media rows shown, ad rows left out.
     */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.videos_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A media row is recognised by having a name view.
            if (list.getChildAt(i).findViewById(R.id.name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    private Fragment shown() {
        // The fragment currently placed in the fragment_frame container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds in all, and idles the main
        // looper each round so callbacks posted by background work run. The final assert fails if
        // the condition never turns true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
