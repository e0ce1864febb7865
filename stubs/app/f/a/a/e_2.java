package f.a.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled toast library the app was built with (no registry serves it): each
 * style is a plain Toast of the given text.
 */
public class e_2 {

    // error style
    public static Toast a(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    // info style
    public static Toast b(Context context, CharSequence message, int duration) {
        return a(context, message, duration);
    }

    // warning style
    public static Toast d(Context context, CharSequence message, int duration) {
        return a(context, message, duration);
    }
}
