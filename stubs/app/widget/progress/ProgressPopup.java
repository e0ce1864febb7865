package widget.progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for the progress popup library the app was built with (no registry serves it): a plain
 * spinning progress dialog with a message.
 */
public class ProgressPopup extends ProgressDialog {

    public ProgressPopup(Activity activity) {
        super(activity);
    }
}
