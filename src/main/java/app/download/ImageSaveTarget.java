/*
 * Receives the bitmap Picasso loads and writes it into the device's image collection through
 * MediaStore under the name and description captured at construction, then closes the progress
 * dialog and reports the outcome in a toast. Picasso keeps only a weak reference to a Target, so
 * whoever starts the load must keep this object reachable until a callback runs, or nothing is
 * saved and the dialog stays open. Exactly one of the two result callbacks runs per load, and each
 * dismisses the same dialog once.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bigprofilephotozoomapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import widget.toast.StyledToast;

/**
 * Picasso target that saves the loaded picture to the gallery under the given name, then closes
 * the progress dialog and tells the user how it went.
 */
public class ImageSaveTarget implements Target {

    public Context context;
    public ProgressDialog progressDialog;
    public ContentResolver contentResolver;
    public String fileName, description;

    public ImageSaveTarget(Context context, ProgressDialog progressDialog, ContentResolver contentResolver, String fileName, String description) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.contentResolver = contentResolver;
        this.fileName = fileName;
        this.description = description;
    }

    /**
     * The toast text is chosen from insertImage's result: a URI string selects
     * R.string.kaydedildi, null selects R.string.hata, and both go through StyledToast.info.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // insertImage returns null when the gallery refused the picture.
        String saved = MediaStore.Images.Media.insertImage(contentResolver, bitmap, fileName, description);
        progressDialog.dismiss();
        StyledToast.info(context, context.getResources().getString(saved != null ? R.string.kaydedildi : R.string.hata), Toast.LENGTH_SHORT).show();
    }

    /**
     * A failed download never reaches MediaStore; it only closes the dialog and shows
     * R.string.hata through the error style.
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        progressDialog.dismiss();
        StyledToast.error(context, context.getResources().getString(R.string.hata), Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing to prepare: no placeholder is shown while the picture loads.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
