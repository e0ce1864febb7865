/*
 * Builds the settings screen from the ayar_main layout and attaches an action to each row. The
 * notification switch reads and writes a boolean in the SessionHelper preferences under
 * notificationKey, and it is on when nothing is stored. The share row sends a plain-text
 * invitation through a chooser. The feedback, privacy and more-apps rows each open a store address
 * with ACTION_VIEW.
 */
package app.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.history.SessionHelper;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bigprofilephotozoomapp.R;

public class SettingsFragment extends Fragment {

    public MaterialRippleLayout shareLayout;
    public MaterialRippleLayout feedbackLayout;
    public MaterialRippleLayout privacyLayout;
    public MaterialRippleLayout moreAppLayout;
    public SwitchCompat notificationSwitch;
    public SessionHelper preferenceStore;

    public SettingsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ayar_main, container, false);
        Context context = view.getContext();

        MaterialRippleLayout watchAdLayout = view.findViewById(R.id.reklamIzle);
        shareLayout = view.findViewById(R.id.paylas);
        MaterialRippleLayout notificationLayout = view.findViewById(R.id.bildirim);
        feedbackLayout = view.findViewById(R.id.feedBack);
        privacyLayout = view.findViewById(R.id.gizlilik);
        moreAppLayout = view.findViewById(R.id.moreApp);
        notificationSwitch = view.findViewById(R.id.bildirimSwitch);

        preferenceStore = new SessionHelper(getActivity());

        // to_share uses shareLayout, so it must run after the lookups above.
        to_share();

        // A missing key reads as true, so the switch starts on until the user turns it off.
        if (preferenceStore.preferences.getBoolean(preferenceStore.notificationKey, true)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once; commit writes the preference synchronously on the
                // UI thread before the listener returns.
                preferenceStore.editor.putBoolean(preferenceStore.notificationKey, isChecked);
                preferenceStore.editor.commit();
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.example.photozoom";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is built from the running app's package name, so it points at
                // whatever package is installed.
                String url = new StringBuilder("http://play.google.com/store/apps/details?id=")
                        .append(getActivity().getApplication().getPackageName()).toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is built the same way as the privacy row's, from the installed
                // package name.
                String url = new StringBuilder("http://play.google.com/store/apps/details?id=")
                        .append(getActivity().getApplication().getPackageName()).toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });



        return view;
    }

    private void to_share() {
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building the intent or starting the chooser is caught and
                // ignored, which leaves the screen unchanged.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "ppZoom App!");

                    // The message begins with a line break and ends with the store link, which
                    // goes in EXTRA_TEXT next to the fixed subject.
                    String shareMessage = "\nHadi sen de İNDİR!\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.example.photozoom";

                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, "Paylaşmak için seç"));
                } catch (Exception e) {

                }
            }
        });
    }
}
