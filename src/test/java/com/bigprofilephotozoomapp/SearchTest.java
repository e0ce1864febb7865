/*
 * Covers the search screen's input handling, its requests to the local server and the free quota
 * kept in preferences. submit types into the field, presses getButton and waits for loadingDialog
 * to close, which success and failure alike are expected to do. previews() counts the
 * ImagePreviewDialog fragments held by the manager, so it grows by one with each opened sheet.
 * Errors are read from the latest toast or from the hata_message text of the latest dialog.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import app.preview.ImagePreviewDialog;
import app.preview.SearchFragment;

import com.bigprofilephotozoomapp.Activity.Premium;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    private SearchFragment search() {
        launch();
        return (SearchFragment) screen();
    }

    private long previews() {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImagePreviewDialog).count();
    }

    /** Submits the text with getButton and waits until the request has been answered. */
    private void submit(SearchFragment fragment, String text) throws InterruptedException {
        fragment.usernameField.setText(text);
        fragment.getButton.performClick();
        waitFor(() -> !fragment.loadingDialog.isShowing());
    }

    /**
     * A bare name and a full profile URL under profileBaseUrl must reach the same account; the
     * second is submitted with Enter instead of the button. Clearing fullImageUrl first proves the
     * second search set it again.
     */
    @Test
    public void searchByNameOpensPreviewWithProfilePictures() throws Exception {
        SearchFragment fragment = search();
        submit(fragment, "alice");
        assertEquals(1, previews());
        assertTrue(ImagePreviewDialog.fullImageUrl.endsWith("/pic/alice/320.png"));
        assertTrue(ImagePreviewDialog.normalImageUrl.endsWith("/pic/alice/150.png"));

        ImagePreviewDialog.fullImageUrl = null;
        fragment.usernameField.setText("http://127.0.0.1:" + server.getPort() + "/instagram.com/alice");
        fragment.usernameField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> previews() == 2);
        assertTrue(ImagePreviewDialog.fullImageUrl.endsWith("/pic/alice/320.png"));
    }

    @Test
    public void postLinkStripsShareParameterAndOpensPreview() throws Exception {
        SearchFragment fragment = search();
        // The server answers only when the query is exactly '__a=1', so the igshid share parameter
        // must be dropped before that query is added. Of the post's three sizes, the largest
        // becomes the full picture and the smallest the normal one.
        submit(fragment, "http://127.0.0.1:" + server.getPort() + "/instagram.com/p/post1/?igshid=abc123");
        assertEquals(1, previews());
        assertTrue(ImagePreviewDialog.fullImageUrl.endsWith("/pic/post1/640.png"));
        assertTrue(ImagePreviewDialog.normalImageUrl.endsWith("/pic/post1/160.png"));
    }

    @Test
    public void emptyFieldAndMissingNetworkAreRefused() throws Exception {
        SearchFragment fragment = search();
        fragment.getButton.performClick();
        idle();
        assertEquals(activity.getString(R.string.noEnter), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.loadingDialog.isShowing());

        // With no active network the screen must show R.string.netYok in an error dialog instead
        // of sending a request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fragment.usernameField.setText("alice");
        fragment.getButton.performClick();
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.netYok), ((TextView) error.findViewById(R.id.hata_message)).getText().toString());
        assertFalse(fragment.loadingDialog.isShowing());
        assertEquals(0, previews());
    }

    @Test
    public void storagePermissionIsRequestedAndItsAnswerHandled() {
        // Denying first makes the button ask for storage permission with request code 1000. Only
        // the low 16 bits are compared, since the code the activity sees may carry extra bits
        // above the one the screen asked with.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SearchFragment fragment = search();
        fragment.usernameField.setText("alice");
        fragment.getButton.performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode & 0xffff);
        assertFalse(fragment.loadingDialog.isShowing());

        // Calling onRequestPermissionsResult directly plays the user's answer; a denial shows
        // R.string.izinler in the error dialog and stores nothing under 'izinler'.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.izinler), ((TextView) error.findViewById(R.id.hata_message)).getText().toString());
        assertFalse(prefs().contains("izinler"));

        // an activity holds one request at a time, and the answer above went past the platform
        fragment = search();
        fragment.usernameField.setText("alice");
        fragment.getButton.performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant, unlike the denial, records the 'izinler' key.
        assertTrue(prefs().contains("izinler"));
    }

    /**
     * The server answers 404 for an unknown name; the loading dialog must still close, no sheet
     * opens, and 'kalanhak' stays unwritten, so a failed lookup costs nothing.
     */
    @Test
    public void unknownNameClosesDialogAndSpendsNothing() throws Exception {
        SearchFragment fragment = search();
        submit(fragment, "nobody");
        assertEquals(0, previews());
        assertFalse(prefs().contains("kalanhak"));
    }

    /**
     * A non-member gets three previews, and the fourth search is refused with R.string.hakDoldu.
     * After setMember, two more searches open sheets, and 'kalanhak' must still read 0, where the
     * three free uses left it, so members neither draw it below zero nor restore it.
     */
    @Test
    public void nonMemberGetsThreePreviewsMemberIsNeverCharged() throws Exception {
        SearchFragment fragment = search();
        for (int i = 1; i <= 3; i++) {
            submit(fragment, "alice");
            assertEquals(i, previews());
        }
        submit(fragment, "alice");
        assertEquals(3, previews());
        assertEquals(activity.getString(R.string.hakDoldu), ShadowToast.getTextOfLatestToast());

        setMember();
        submit(fragment, "alice");
        submit(fragment, "alice");
        assertEquals(5, previews());
        assertEquals(0, prefs().getInt("kalanhak", -1));
    }

    /**
     * The paste button fills the field from the clipboard's text; with no clip it toasts
     * R.string.hata.
     */
    @Test
    public void pasteFillsFieldOrReportsEmptyClipboard() {
        SearchFragment fragment = search();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "alice"));
        fragment.pasteButton.performClick();
        assertEquals("alice", fragment.usernameField.getText().toString());

        clipboard.clearPrimaryClip();
        fragment.pasteButton.performClick();
        assertEquals(activity.getString(R.string.hata), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The goInsta view on the search layout is expected to open Premium.
     */
    @Test
    public void goInstaOpensPremium() {
        SearchFragment fragment = search();
        fragment.getView().findViewById(R.id.goInsta).performClick();
        assertEquals(Premium.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
