package widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled toast library the app was built with (no registry serves it): a plain
 * Toast of the given text.
 */
public class StyledToast {

    public static Toast make(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
