/*
 * Drives the preview sheet against the local server's PNGs, telling pictures apart by bitmap
 * width: 150 is the normal profile picture and 320 the full one. preview() searches the known
 * name, then waits until the sheet, found by its tag, shows the 150-pixel picture with the loading
 * dialog closed. Saves are observed as inserts into MediaStore's external images URI recorded by
 * Robolectric's content resolver, and progress as the last ProgressDialog shown. Membership
 * decides whether the full size may be saved; share sends the cached full picture through the
 * app's FileProvider.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import app.preview.ImagePreviewDialog;
import app.preview.SearchFragment;

import com.bigprofilephotozoomapp.Activity.Premium;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;


public class PreviewTest extends AppTestBase {

    /** Searches "alice" on the stand-in and waits for the preview with its normal picture. */
    private ImagePreviewDialog preview() throws InterruptedException {
        launch();
        SearchFragment search = (SearchFragment) screen();
        search.usernameField.setText("alice");
        search.getButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment") != null);
        ImagePreviewDialog preview = (ImagePreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        // loadingDialog is read from the ImagePreviewDialog class rather than the instance, being
        // a static field.
        waitFor(() -> shownWidth(preview) == 150 && !ImagePreviewDialog.loadingDialog.isShowing());
        return preview;
    }

    private static int shownWidth(ImagePreviewDialog preview) {
        // -1 covers both a view not yet bound and a drawable that is not a bitmap, such as a
        // placeholder, so waitFor keeps polling.
        return preview.previewImage != null && preview.previewImage.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getWidth() : -1;
    }

    private List<String> savedNames() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Only inserts under the external images URI count, one per saved picture; each name comes
        // from the insert's DISPLAY_NAME value.
        return resolver.getInsertStatements().stream()
                .filter(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .map(s -> ((ContentValues) s.getContentValues()).getAsString(MediaStore.Images.Media.DISPLAY_NAME))
                .collect(Collectors.toList());
    }

    private ProgressDialog latestProgressDialog() {
        // reduce keeps the last element, giving the most recently shown progress dialog, or null
        // when none was shown.
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .reduce((first, second) -> second).orElse(null);
    }

    /**
     * Each radio reloads the preview at its size. Apart from that, the full picture is written to
     * the external cache as '.ppZoomApp-', a 36-character UUID and '.png'; the test waits for a
     * non-empty file because the write finishes asynchronously.
     */
    @Test
    public void remotePreviewSwitchesSizesCachesFullAndCloses() throws Exception {
        ImagePreviewDialog preview = preview();
        preview.fullRadio.performClick();
        waitFor(() -> shownWidth(preview) == 320);
        preview.normalRadio.performClick();
        waitFor(() -> shownWidth(preview) == 150);

        waitFor(() -> preview.cacheFile != null && preview.cacheFile.length() > 0);
        assertEquals(activity.getExternalCacheDir(), preview.cacheFile.getParentFile());
        assertTrue(preview.cacheFile.getName().matches("\\.ppZoomApp-[0-9a-f-]{36}\\.png"));

        // Captured before closing, because a dismissed DialogFragment no longer returns its dialog
        // from getDialog.
        Dialog sheet = preview.getDialog();
        preview.closeButton.performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void memberSavesEitherSizeToGallery() throws Exception {
        setMember();
        ImagePreviewDialog preview = preview();
        preview.saveButton.performClick();
        System.gc(); // a collection while the picture downloads must not lose the save
        waitFor(() -> savedNames().size() == 1);
        // The gallery entry gets a fresh UUID with '.jpg', unlike the cache's '.png' name.
        assertTrue(savedNames().get(0).matches("[0-9a-f-]{36}\\.jpg"));
        waitFor(() -> !latestProgressDialog().isShowing());
        assertEquals(activity.getString(R.string.kaydedildi), ShadowToast.getTextOfLatestToast());

        // A member may also save the full size, shown by a second insert.
        preview.fullRadio.performClick();
        waitFor(() -> shownWidth(preview) == 320);
        preview.saveButton.performClick();
        waitFor(() -> savedNames().size() == 2);
        waitFor(() -> !latestProgressDialog().isShowing());
    }

    /**
     * A non-member's save of the normal size goes through like a member's, but saving with the
     * full radio checked starts Premium. The sleep and idle give any stray save time to land
     * before checking the insert count is still one.
     */
    @Test
    public void nonMemberSavesNormalOnlyAndFullOpensPremium() throws Exception {
        ImagePreviewDialog preview = preview();
        preview.saveButton.performClick();
        waitFor(() -> savedNames().size() == 1);
        waitFor(() -> !latestProgressDialog().isShowing());

        preview.fullRadio.performClick();
        waitFor(() -> shownWidth(preview) == 320);
        preview.saveButton.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Premium.class.getName(), next.getComponent().getClassName());
        Thread.sleep(300);
        idle();
        assertEquals(1, savedNames().size());
    }

    /**
     * Share needs the cached file, so the test waits for it first. The send intent must carry a
     * content URI with the provider's authority naming that file, and grant read permission,
     * because the receiving app cannot open this app's cache directly.
     */
    @Test
    public void shareSendsCachedFullPictureThroughProvider() throws Exception {
        ImagePreviewDialog preview = preview();
        waitFor(() -> preview.cacheFile != null && preview.cacheFile.length() > 0);
        preview.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.bigprofilephotozoomapp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(preview.cacheFile.getName()));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedFullDownloadLeavesNothingToShare() throws Exception {
        launch();
        String pictures = "http://127.0.0.1:" + server.getPort() + "/pic/";
        // The full URL names an account the server does not know, so that download gets a 404
        // while the normal picture still loads.
        ImagePreviewDialog preview = ImagePreviewDialog.newInstance(pictures + "nobody/320.png", pictures + "alice/150.png", false);
        preview.show(activity.getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
        // Both tasks run on AsyncTask's serial executor, so the cache task is done once the
        // normal picture shows.
        waitFor(() -> shownWidth(preview) == 150);
        // A failed download leaves no file behind, not even an empty one.
        assertNull(preview.cacheFile);
        assertEquals(0, activity.getExternalCacheDir().list().length);

        // With no cached file, share starts nothing and toasts R.string.uzunSure.
        preview.shareButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.uzunSure), ShadowToast.getTextOfLatestToast());
    }
}
