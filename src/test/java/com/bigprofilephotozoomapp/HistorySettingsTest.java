/*
 * Checks the History and Settings screens against real files and preferences. History lists files
 * from the app's external cache directory after a delay, so history() opens it and advances the
 * clock three seconds before anything is asserted; the tests write small files there first and
 * compare the adapter's items, the failure panel and the loading dialog. Tapping a thumbnail
 * depends on the membership flag in preferences: members get a local preview whose save and share
 * pass the file on through the app's FileProvider, others are sent to Premium. Settings is checked
 * for its notification flag and the intents behind its rows.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.preview.HistoryFragment;
import app.preview.ImagePreviewDialog;
import app.preview.SettingsFragment;

import com.bigprofilephotozoomapp.Activity.Premium;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistorySettingsTest extends AppTestBase {

    /**
     * Only the file's name and existence matter to these tests, so three arbitrary bytes are
     * enough.
     */
    private File cached(String name) throws Exception {
        File file = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /** Opens History and waits for the delayed listing. */
    private HistoryFragment history() {
        launch();
        HistoryFragment fragment = (HistoryFragment) open(R.id.nav_history);
        // Advancing the virtual clock, not real time, is what fires the delayed listing and lets
        // the loading dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return fragment;
    }

    private static void assertFailurePanel(HistoryFragment fragment) {
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.lyt_failed).getVisibility());
        assertEquals(fragment.getString(R.string.failed_text),
                ((TextView) fragment.rootView.findViewById(R.id.failed_message)).getText().toString());
        assertFalse(fragment.loadingDialog.isShowing());
    }

    private View firstThumbnail(HistoryFragment fragment) {
        RecyclerView list = fragment.recyclerView;
        // A RecyclerView binds no view holders until it is measured and laid out, so a phone-sized
        // pass is forced; without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((HistoryAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0)).thumbnail;
    }

    /**
     * The first listing finds an empty cache and must show the failure panel. After two files are
     * written, pause and resume make the fragment list again; the expected order is File.listFiles
     * reversed, whatever order that gives on this file system, not a sort by name.
     */
    @Test
    public void historyShowsFailureWhenEmptyThenListsCachedFilesInReversedOrder() throws Exception {
        HistoryFragment fragment = history();
        assertFailurePanel(fragment);

        cached("a.png");
        cached("b.png");
        List<String> expected = new ArrayList<>();
        for (File file : app.getExternalCacheDir().listFiles()) {
            expected.add(file.getAbsolutePath());
        }
        Collections.reverse(expected);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(expected, fragment.historyAdapter.items);
        assertFalse(fragment.loadingDialog.isShowing());
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.lyt_failed).getVisibility());
    }

    /**
     * The '.ppZoomApp-' name matches the files the remote preview caches. In a local preview, save
     * opens ACTION_VIEW on a content URI under the provider's cache path instead of writing to the
     * gallery, and share puts that same URI in the send intent's EXTRA_STREAM, wrapped by the
     * chooser's EXTRA_INTENT.
     */
    @Test
    public void memberTapOpensLocalPreviewWhoseSaveHandsFileToViewer() throws Exception {
        File file = cached(".ppZoomApp-x.png");
        setMember();
        HistoryFragment fragment = history();
        firstThumbnail(fragment).performClick();
        idle();
        ImagePreviewDialog preview = (ImagePreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        // A local file has a single size, so the size choice is expected hidden.
        assertEquals(View.GONE, preview.sizeGroup.getVisibility());
        assertEquals(file.getAbsolutePath(), ImagePreviewDialog.fullImageUrl);

        preview.saveButton.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content://com.bigprofilephotozoomapp.provider/cache/" + file.getName(), view.getData().toString());

        preview.shareButton.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Without setMember the membership flag is absent, so the tap is expected to toast
     * R.string.premiumOlmalisin and start Premium instead of opening a preview.
     */
    @Test
    public void nonMemberTapIsSentToPremium() throws Exception {
        cached(".ppZoomApp-x.png");
        HistoryFragment fragment = history();
        firstThumbnail(fragment).performClick();
        assertEquals(activity.getString(R.string.premiumOlmalisin), ShadowToast.getTextOfLatestToast());
        assertEquals(Premium.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates siblings of the cache directory in the app's external data folder: 'lib' must
     * survive, while 'other' and its nested folder must be removed whole, so clearing goes into
     * subfolders. Afterwards the cache is empty and History falls back to the failure panel.
     */
    @Test
    public void clearDeletesAllButLibAndShowsFailure() throws Exception {
        cached("a.png");
        File data = app.getExternalCacheDir().getParentFile();
        File lib = new File(data, "lib");
        File other = new File(data, "other/deep");
        // mkdirs returns false when a folder already exists, so this also catches leftovers from
        // an earlier test.
        assertTrue(lib.mkdirs() && other.mkdirs());
        HistoryFragment fragment = history();
        fragment.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lib.exists());
        assertFalse(new File(data, "other").exists());
        assertEquals(0, app.getExternalCacheDir().list().length);
        assertFailurePanel(fragment);
    }

    /**
     * The switch starts on while 'bildirim' is unset, and each click stores the new state; each
     * check reads with the opposite default, so a key left unwritten fails it. Each row's child
     * view starts one intent: share goes through a chooser whose text ends with the store link,
     * feedback opens that link directly, and privacy and more-apps both open the app's own store
     * page.
     */
    @Test
    public void settingsStoreNotificationAndOpenLinks() {
        launch();
        SettingsFragment fragment = (SettingsFragment) open(R.id.nav_settings);
        assertTrue(fragment.notificationSwitch.isChecked());
        fragment.notificationSwitch.performClick();
        assertFalse(prefs().getBoolean("bildirim", true));
        fragment.notificationSwitch.performClick();
        assertTrue(prefs().getBoolean("bildirim", false));

        fragment.shareLayout.getChildView().performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.example.photozoom"));

        fragment.feedbackLayout.getChildView().performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photozoom",
                shadowOf(activity).getNextStartedActivity().getDataString());
        fragment.privacyLayout.getChildView().performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.bigprofilephotozoomapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
        fragment.moreAppLayout.getChildView().performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.bigprofilephotozoomapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
