/*
 * Shows a bottom sheet that previews a profile image and lets the user save or share it.
 * newInstance stores the two image addresses and a local-file flag in static fields, and
 * setupDialog reads them when the sheet is built. A local file is shown straight through a
 * FileProvider URI. A remote image starts two background tasks: one loads the chosen size into the
 * view, and the other writes the full image to the external cache so it can be shared. A static
 * loading dialog is shown while an image loads, and ImageLoadTask dismisses it when the bitmap
 * arrives. Saving goes through Picasso into an ImageSaveTarget, and full-size saving is limited to
 * members.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.download.ImageSaveTarget;
import app.history.SessionHelper;

import com.bigprofilephotozoomapp.Activity.Premium;
import com.bigprofilephotozoomapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class ImagePreviewDialog extends BottomSheetDialogFragment {
    public ImageView previewImage, closeButton;
    public Button saveButton, shareButton;
    public FileOutputStream outputStream;
    public Context context;
    public File cacheFile;
    public SegmentedGroup sizeGroup;
    public RadioButton normalRadio, fullRadio;
    public String fileName, description;
    /**
     * Static, so every instance shares the values set by the most recent newInstance call;
     * setupDialog and the click handlers read these rather than per-instance arguments.
     */
    public static Boolean isLocalFile = false;
    public static String fullImageUrl;
    public static String normalImageUrl;
    /**
     * Static so the static ImageLoadTask can dismiss it; each setupDialog call creates a new one
     * and replaces the reference.
     */
    public static Dialog loadingDialog;
    public SessionHelper preferenceStore;
    // Picasso holds targets weakly, so the running save's target is kept here until it is done.
    public ImageSaveTarget saveTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns a new sheet but writes its inputs to the static fields, so whichever instance is
     * shown uses the values of the last call. When isLocal is true, fullImage is a file path, not
     * a URL, and normalImage is not read on that path.
     */
    public static ImagePreviewDialog newInstance(String fullImage, String normalImage, Boolean isLocal) {
        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        fullImageUrl = fullImage;
        normalImageUrl = normalImage;
        isLocalFile = isLocal;

        return imagePreviewDialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.show_image, null);
        dialog.setContentView(contentView);

        // The click handlers and ImageCacheTask use this context for the FileProvider, the content
        // resolver and the cache directory.
        context = contentView.getContext();

        ((View) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);

        // Expanding the Material sheet container with a peek height of 0 opens the sheet at full
        // height instead of partway.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setPeekHeight(0);

        // Non-cancelable spinner shown at once; ImageLoadTask's onPostExecute dismisses it, or the
        // local-file branch dismisses it right after handing the file to Picasso.
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.load);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        preferenceStore = new SessionHelper(getActivity());

        previewImage = dialog.findViewById(R.id.gorsel);
        saveButton = dialog.findViewById(R.id.goSave);
        shareButton = dialog.findViewById(R.id.goShare);
        closeButton = dialog.findViewById(R.id.close);
        normalRadio = dialog.findViewById(R.id.normal);
        fullRadio = dialog.findViewById(R.id.full);
        sizeGroup = dialog.findViewById(R.id.secenek);

        // Normal size is checked before the change listener is attached, so setting the default
        // does not start a second load.
        normalRadio.setChecked(true);

        if (isLocalFile) {
            sizeGroup.setVisibility(View.GONE);

            File file = new File(fullImageUrl);
            // A local file is already a cached full image, so share sends it as it is.
            cacheFile = file;
            // The authority is the package name plus .provider and must match the app's declared
            // FileProvider; save and share build it the same way.
            Uri imageUri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            Picasso.get().load(imageUri).into(previewImage, null);
            loadingDialog.dismiss();
        } else {
            // A remote image starts two downloads: the full image for the share cache, and the
            // checked size for display. Because normal was just checked, the first branch below is
            // the one that runs here.
            new ImageCacheTask().execute(fullImageUrl);

            if (normalRadio.isChecked()) {
                new ImageLoadTask(previewImage).execute(normalImageUrl);
            } else if (fullRadio.isChecked()) {
                new ImageLoadTask(previewImage).execute(fullImageUrl);
            }
        }

        // Each size switch shows the spinner again and starts a new download of that size, which
        // replaces the preview when it arrives.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.full:
                        loadingDialog.show();
                        new ImageLoadTask(previewImage).execute(fullImageUrl);
                        break;
                    case R.id.normal:
                        loadingDialog.show();
                        new ImageLoadTask(previewImage).execute(normalImageUrl);
                        break;
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local file has nothing to download, so save opens it in an external viewer
                // with read and write URI grants instead.
                if (isLocalFile) {
                    sizeGroup.setVisibility(View.GONE);

                    File file = new File(fullImageUrl);
                    Uri imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    // Members may save whichever size is checked. Each save gets a random UUID
                    // .jpg name, and saveTarget is replaced by the new target.
                    if (preferenceStore.isMember()) {
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.show();
                        progressDialog.setMessage(getResources().getString(R.string.downloader));
                        Toast.makeText(context, getResources().getString(R.string.uzunSure), Toast.LENGTH_SHORT).show();
                        fileName = UUID.randomUUID().toString() + ".jpg";
                        description = "description";

                        if (normalRadio.isChecked()) {
                            Picasso.get().load(normalImageUrl)
                                    .into(saveTarget = new ImageSaveTarget(getContext(), progressDialog, context.getContentResolver(), fileName, description));
                        } else if (fullRadio.isChecked()) {
                            Picasso.get().load(fullImageUrl)
                                    .into(saveTarget = new ImageSaveTarget(getContext(), progressDialog, context.getContentResolver(), fileName, description));
                        }
                    } else {
                        // Non-members can save only the normal size; choosing full opens the
                        // Premium screen and nothing is downloaded.
                        if (normalRadio.isChecked()) {
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.show();
                            progressDialog.setMessage(getResources().getString(R.string.downloader));
                            Toast.makeText(context, getResources().getString(R.string.uzunSure), Toast.LENGTH_SHORT).show();
                            fileName = UUID.randomUUID().toString() + ".jpg";
                            description = "description";

                            Picasso.get().load(normalImageUrl)
                                    .into(saveTarget = new ImageSaveTarget(getContext(), progressDialog, context.getContentResolver(), fileName, description));

                        } else if (fullRadio.isChecked()) {
                            // Full size saving is a premium feature
                            Intent intent = new Intent(getContext(), Premium.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs cacheFile: the local file, or for a remote image the full image
                // once ImageCacheTask has written it. Until then, or after a failed download, the
                // user is told to wait.
                if (cacheFile == null) {
                    Toast.makeText(context, getResources().getString(R.string.uzunSure), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For a remote image, cacheFile is the PNG written by ImageCacheTask, which
                // matches the image/png type set below.
                Uri outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", cacheFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                intent.setType("image/png");
                // The URI is also placed in ClipData so the grant flags on this intent apply to
                // the app picked in the chooser.
                intent.setClipData(ClipData.newRawUri("", outputFileUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share image via"));
            }
        });
    }

    /**
     * Static, so it reaches loadingDialog only through the static field; it keeps the ImageView it
     * is to fill.
     */
    @SuppressLint("StaticFieldLeak")
    public static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageview) {
            imageView = imageview;
        }

        /**
         * Opens the URL stream and decodes it off the main thread. Any exception, or a stream that
         * does not decode, leaves the result null.
         */
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;

            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            loadingDialog.dismiss();
        }
    }

    // Downloads the full image into the external cache so it can be shared
    @SuppressLint("StaticFieldLeak")
    public class ImageCacheTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;

            try {
                InputStream inputStream = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Writes the bitmap as a PNG at quality 100 under a random hidden name in the external
         * cache and sets cacheFile, which the share button waits for. A null bitmap from a failed
         * download makes compress throw, so that case ends in the same catch as a failed write.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            outputStream = null;

            try {
                cacheFile = new File(context.getExternalCacheDir(), ".ppZoomApp-" + UUID.randomUUID().toString() + ".png");
                outputStream = new FileOutputStream(cacheFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The false argument makes the file readable by all users, not only the owner.
                cacheFile.setReadable(true, false);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download or write leaves no file to share or to list in history.
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                // Nulling cacheFile sends later share taps back to the wait message.
                cacheFile.delete();
                cacheFile = null;
            }
        }
    }
}
