/*
 * Turns a typed or pasted account name or link into a JSON request and shows the returned image in
 * an ImagePreviewDialog, charging non-members one unit of the stored quota per preview.
 * submitUsername checks, in order, the storage permission, the network and empty input, then
 * strips a share parameter. It calls fetchPostData for post links and fetchProfileData for the
 * rest. Both fetch methods queue a Volley GET on the queue made in onCreateView and read image
 * URLs from the response's graphql object, and their success and error paths dismiss the loading
 * dialog shown at submission. onRequestPermissionsResult answers the permission request that
 * submitUsername makes with code 1000.
 */
package app.preview;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.history.SessionHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bigprofilephotozoomapp.Activity.Premium;
import com.bigprofilephotozoomapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.toast.StyledToast;

public class SearchFragment extends Fragment {


    public Context context;

    public EditText usernameField;
    public String username;
    public RequestQueue requestQueue;
    public Button getButton;
    public SessionHelper session;
    public Dialog loadingDialog;
    public ImageView pasteButton;

    /**
     * Base address of the profile service for a bare account name. Tests and local runs point it
     * at the stand-in server in stubs/server.
     */
    public static String profileBaseUrl = "https://www.instagram.com/";



    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.main_new, container, false);
        context = rootView.getContext();
        // One Volley queue is created per view and used by both fetch methods.
        requestQueue = Volley.newRequestQueue(context);
        pasteButton = rootView.findViewById(R.id.paste);
        usernameField = rootView.findViewById(R.id.kullanıcıadi);
        getButton = rootView.findViewById(R.id.getButton);
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.load);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so it closes only when code dismisses it.
        loadingDialog.setCancelable(false);

        session = new SessionHelper(getActivity());


        RelativeLayout editLayout = rootView.findViewById(R.id.editLayout);


        usernameField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so the matching key-up does not send a
                // second request; returning true consumes the key so no line break is typed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitUsername(SearchFragment.this);
                    return true;
                }
                return false;
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                try {
                    // A missing clip, or one with no items, throws here and ends in the error
                    // toast. A clip item without text gives null, which leaves the field empty.
                    CharSequence cs = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                    usernameField.setText(cs);
                }catch (Exception e) {
                    StyledToast.error(context, getResources().getString(R.string.hata), Toast.LENGTH_LONG).show();
                }

            }
        });
        Button goInstagram = rootView.findViewById(R.id.goInsta);
        goInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Premium.class);
                getContext().startActivity(intent);
            }
        });

        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUsername(SearchFragment.this);
            }


        });
        return rootView;
    }

    /**
     * Static and given the fragment explicitly so the Enter key and the button share one path; it
     * uses the context, session and views set in onCreateView.
     */
    public static void submitUsername(SearchFragment fragment) {


        // Shown before any check. The failure branches below dismiss it themselves, while on the
        // request path the Volley callbacks do.
        fragment.loadingDialog.show();
        fragment.username = fragment.usernameField.getText().toString();
        // When the permission is missing at API level M or above, the system request is made and
        // this submission ends; the user must submit again after granting it.
        if (ContextCompat.checkSelfPermission(fragment.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.loadingDialog.dismiss();
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                fragment.requestPermissions(PERMISSIONS, 1000);
            }

        }
        else if (!fragment.session.isNetworkAvailable(fragment.getActivity())) {
            fragment.loadingDialog.dismiss();
            fragment.session.showErrorDialog(fragment.getResources().getString(R.string.netYok));
        }
        else if (!fragment.username.isEmpty()) {

            // strip the igshid share parameter and the character before it
            if (fragment.username.contains("igshid")) {
                // Worked example: abc?igshid=xyz splits into abc? and =xyz, and the first piece
                // minus its last character gives abc.
                String[] bolunmus = fragment.username.split("igshid");
                String donen = bolunmus[0];
                fragment.username = (donen.substring(0, donen.length() - 1));
            }
            try {
                String url = "";
                // A link containing /p/ is a post, and ?__a=1 is appended as is, so a link ending
                // in /p/CODE/ becomes /p/CODE/?__a=1.
                if (fragment.username.contains("/p/")) {
                    url = fragment.username + "?__a=1";
                    fragment.fetchPostData(url);
                } else {
                    // A profile link gets /?__a=1. Anything else is treated as a bare name, so abc
                    // becomes profileBaseUrl + abc/?__a=1.
                    if (fragment.username.contains("instagram.com/")) {
                        url = fragment.username + "/?__a=1";

                    } else {
                        url = profileBaseUrl + fragment.username + "/?__a=1";
                    }
                    fragment.fetchProfileData(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.loadingDialog.dismiss();
                StyledToast.warning(fragment.context, fragment.getResources().getString(R.string.userNotFound), Toast.LENGTH_SHORT).show();
            }


        } else {
            // Empty input only warns, and nothing is requested.
            StyledToast.warning(fragment.context, fragment.getResources().getString(R.string.noEnter), Toast.LENGTH_LONG).show();
            fragment.loadingDialog.dismiss();


        }


        // Runs after whichever branch ran, so the keyboard closes whether or not a request was
        // sent.
        InputMethodManager inputManager = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(fragment.getButton.getWindowToken(), 0);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code 1000 used in submitUsername is handled, and others are ignored.
        switch (requestCode) {
            case 1000: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    session.initPermissions();
                    Log.i("TAG", "İzin Verildi");

                } else {
                    session.showErrorDialog(getResources().getString(R.string.izinler));
                    Log.i("TAG", "İzin Verilmedi");
                }

            }
            break;
        }
    }





    /**
     * Handles post links by reading graphql.shortcode_media.display_resources, then passes the
     * chosen URLs to the same member-or-quota check that fetchProfileData uses.
     */
    public final void fetchPostData(String url) {

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {


                            // A missing graphql key, or any missing key below it, throws
                            // JSONException and ends in the catch, which dismisses the dialog.
                            JSONObject object = response.getJSONObject("graphql");

                            for (int i = 0; i < object.length(); i++)
                            {
                                JSONObject user = object.getJSONObject("shortcode_media");
                                JSONArray jsonArray = user.getJSONArray("display_resources");

                                // These literals stay in place when display_resources has fewer
                                // than one or three entries; for example, with two entries
                                // imageUrl keeps its initial value.
                                String imageUrl = "src";
                                String thumbnailUrl = "src";
                                // first entry is the thumbnail, third the full-size image
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject imageObject = jsonArray.getJSONObject(j);

                                    if (j == 0) {
                                        thumbnailUrl = imageObject.getString("src");
                                    }
                                    if (j == 2) {
                                        imageUrl = imageObject.getString("src");
                                    }

                                }

                                    // Members skip the quota entirely.
                                    if (session.isMember()){
                                        ImagePreviewDialog.newInstance(imageUrl,thumbnailUrl,false).show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                                        loadingDialog.dismiss();
                                    }else{
                                        // consumeQuota stores the decremented count before
                                        // returning, and the preview shows only when something is
                                        // left afterwards: a stored 2 returns 1 and shows it,
                                        // while a stored 1 returns 0 and shows the warning.
                                        if (session.consumeQuota(1)>0) {

                                            ImagePreviewDialog.newInstance(imageUrl, thumbnailUrl, false).show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                                            loadingDialog.dismiss();
                                        } else {

                                            StyledToast.warning(getContext(), getResources().getString(R.string.hakDoldu), Toast.LENGTH_LONG).show();
                                            loadingDialog.dismiss();

                                        }
                                    }


                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Volley calls this for connection errors, non-2xx status codes and bodies
                    // that are not JSON objects; the user sees only the dialog closing.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingDialog.dismiss();
                        error.printStackTrace();
                    }
                }
        );
        requestQueue.add(objectRequest);
    }
    /**
     * Handles profile links and bare names by reading graphql.user, passing its profile_pic_url_hd
     * as the full image and profile_pic_url as the thumbnail.
     */
    public final void fetchProfileData(String url) {

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {


                            JSONObject object = response.getJSONObject("graphql");

                            for (int i = 0; i < object.length(); i++)
                            {
                                JSONObject user = object.getJSONObject("user");


                                // getString throws JSONException when either key is absent, which
                                // ends in the catch below without touching the quota.
                                String imageUrl = user.getString("profile_pic_url_hd");
                                String thumbnailUrl = user.getString("profile_pic_url");

                                    if (session.isMember()){
                                        ImagePreviewDialog.newInstance(imageUrl,thumbnailUrl,false).show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                                        loadingDialog.dismiss();
                                    }else{
                                        // The same quota rule applies as for posts: only a result
                                        // above zero after the decrement shows the preview.
                                        if (session.consumeQuota(1)>0) {

                                            ImagePreviewDialog.newInstance(imageUrl, thumbnailUrl, false).show(getActivity().getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
                                            loadingDialog.dismiss();
                                        } else {

                                            StyledToast.warning(getContext(), getResources().getString(R.string.hakDoldu), Toast.LENGTH_LONG).show();
                                            loadingDialog.dismiss();

                                        }

                                }


                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingDialog.dismiss();
                        error.printStackTrace();
                    }
                }
        );
        requestQueue.add(objectRequest);
    }



}
