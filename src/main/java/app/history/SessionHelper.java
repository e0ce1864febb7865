/*
 * Stores the membership flag, a remaining-quota count and a permission flag in one private
 * SharedPreferences file, and adds a network check and an HTML error dialog. Each instance opens
 * the file and one Editor in its constructor, and every write goes through that Editor and is made
 * durable at once with commit(). SearchFragment calls consumeQuota once per shown preview for
 * non-members, and both it and HistoryAdapter use isMember to decide whether the quota applies.
 */
package app.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigprofilephotozoomapp.R;

/**
 * Wraps the "hafiza" preferences file.
 */
@SuppressLint("CommitPrefEdits")
public class SessionHelper {

    String preferencesName = "hafiza";
    public Activity activity;

    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public SessionHelper(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    // Members get an unlimited quota; others have the given amount subtracted, never going below zero.
    public int consumeQuota(int consume){
        int quota;
        boolean member = preferences.getBoolean(membershipKey, false);
        if(member){
            quota = 9999;
        }else {
            // Worked example: with nothing stored, getQuota gives 4, so consuming 1 stores and
            // returns 3.
            quota = getQuota() - consume;
            editor.putInt(remainingQuotaKey, quota);
            editor.commit();
        }

        // At a stored 0, consuming 1 first writes -1, then this branch overwrites it with 0, so
        // callers that test for a value above zero see the quota as spent.
        if (quota < 0){
            quota = 0;
            editor.putInt(remainingQuotaKey, quota);
            editor.commit();
        }
        return quota;
    }

    private int getQuota(){
        // 4 is the starting quota before any value has been written.
        return preferences.getInt(remainingQuotaKey, 4);
    }

    public void initPermissions(){

        boolean permitted = preferences.getBoolean(permissionsKey, false);

        if (!permitted){
            editor.putBoolean(permissionsKey,false);
            editor.commit();
        }
    }
    public void showErrorDialog(String message){
        Dialog msgbox = new Dialog(activity);
        msgbox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgbox.setContentView(R.layout.hata);
        msgbox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageView = msgbox.findViewById(R.id.hata_message);
        messageView.setText(Html.fromHtml(message));
        msgbox.show();
    }

    public boolean isNetworkAvailable(Activity activity){
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public String permissionsKey = "izinler";
    public String membershipKey = "uyelikt\u00fcr\u00fc";
    public String notificationKey = "bildirim";
    public String remainingQuotaKey = "kalanhak";

    public boolean isMember(){
        // A missing flag counts as not a member.
        return preferences.getBoolean(membershipKey, false);

    }
}
