/*
 * Lists the entries of the app's external cache directory in a grid and lets the user wipe the
 * app's external data folder. onCreateView builds the views, shows a non-cancelable loading dialog
 * and schedules loadHistoryFiles after 2 s. onResume installs a fresh adapter and schedules
 * another load after 1 s, so the first display loads twice. loadHistoryFiles hands the paths to
 * HistoryAdapter or calls showFailure, and both dismiss the loading dialog. Scheduled work runs on
 * the main thread through Handler, and loadHistoryFiles and showFailure rely on the fields set in
 * onCreateView.
 */
package app.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;

import com.bigprofilephotozoomapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends Fragment {

    public View rootView;
    public Context context;
    public Dialog loadingDialog;
    public ImageView clearButton;


    public RecyclerView recyclerView;
    public HistoryAdapter historyAdapter;

    public HistoryFragment() {
        // Required empty public constructor
    }



    /**
     * Uses the context set in onCreateView. listFiles returns null when the directory is missing
     * or unreadable, and that case is handled like an empty listing.
     */
    public void loadHistoryFiles(){

        List<String> files = new ArrayList<>();

        File[] cachedFiles = context.getExternalCacheDir().listFiles();
        if(cachedFiles == null || cachedFiles.length == 0 ){
            showFailure(true);

        }else{
            // A listing with files hides a failure panel that an earlier empty listing showed.
            showFailure(false);

            for (File fileObject : cachedFiles){
                String file_path = fileObject.getAbsolutePath();

                files.add(file_path);
            }

            // Shows the listing back to front, so listFiles order a, b, c becomes c, b, a.
            Collections.reverse(files);
            // The adapter gets this new list object, then redraws every row.
            historyAdapter.items = files;
            historyAdapter.notifyDataSetChanged();
            if(files.size() == 0){
                showFailure(true);
            }
            loadingDialog.dismiss();

        }

    }
    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory. The
     * first failed delete stops the walk and returns false, leaving the remaining entries in
     * place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteRecursively(File d) {
        if (d != null && d.isDirectory()) {
            for (String child : d.list()) {
                if (!deleteRecursively(new File(d, child)))
                    return false;
            }
        }

        return d.delete();
    }
    // Deletes everything in the app's external data folder except "lib".
    public void clearCacheDirectories() {
        File cacheDir = getContext().getExternalCacheDir();
        // The parent of the external cache directory is the app's external data folder, so the
        // cache directory and its siblings are all removed, apart from an entry named lib.
        File dataDir = new File(cacheDir.getParent());
        if (dataDir.exists()) {
            String[] list = dataDir.list();
            for (String s : list) {
                if (!s.equals("lib")) {
                    File file = new File(dataDir, s);
                    deleteRecursively(file);
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A new, empty adapter clears the grid until the delayed load fills it.
        historyAdapter = new HistoryAdapter(getContext());
        recyclerView.setAdapter(historyAdapter);
        // Handler() binds to the calling thread's Looper, here the main thread, so the load runs
        // there one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadHistoryFiles();
            }

        }, 1000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.history_main, container, false);
        context = rootView.getContext();
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.load);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loadingDialog.setCancelable(false); // keeps the loading window from being closed by the user
        loadingDialog.show();

        clearButton = rootView.findViewById(R.id.temizle);


        recyclerView = rootView.findViewById(R.id.recyclerView);


        Activity activity = getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Columns are the screen width in pixels divided by the item width dimension in pixels,
        // rounded: 1080 / 400 = 2.7 gives 3 columns.
        int gridCount = Math.round(metrics.widthPixels /
                activity.getResources().getDimension(R.dimen.item_width_wallpaper));
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), gridCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        historyAdapter = new HistoryAdapter(getContext());
        recyclerView.setAdapter(historyAdapter);
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadHistoryFiles();
            }

        }, 2000);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown again here and is dismissed by the reload below, through
                // loadHistoryFiles or showFailure.
                loadingDialog.show();

                try {

                    Handler handler = new Handler();
                    // Both Runnables are posted to the main Looper with the same 1 s delay, and
                    // this one is posted first, so the deletion runs before the reload reads the
                    // directory.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            clearCacheDirectories();

                        }

                    }, 1000);

                    // Swaps in an empty adapter at once, so the old thumbnails disappear before
                    // the files are removed.
                    historyAdapter = new HistoryAdapter(getContext());
                    recyclerView.setAdapter(historyAdapter);
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadHistoryFiles();
                        }

                    }, 1000);
                }catch (Exception e){
                    e.printStackTrace();
                }



            }
        });


        return rootView;
    }



    /**
     * Sets the message text on every call, shows or hides the failure panel, and always dismisses
     * the loading dialog, so it also ends a load.
     */
    public final void showFailure(boolean visible) {
        LinearLayout failedLayout = rootView.findViewById(R.id.lyt_failed);
        ((TextView) rootView.findViewById(R.id.failed_message)).setText(R.string.failed_text);
        failedLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingDialog.dismiss();
    }
}
