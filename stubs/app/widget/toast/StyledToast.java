package widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled toast library the app was built with (no registry serves it): each
 * style is a plain Toast of the given text.
 */
public class StyledToast {

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return error(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return error(context, message, duration);
    }
}
