package pl.fenlenor.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * HOST PART: a phone gives a text toast a view (a TextView with id android.R.id.message) for a
 * target SDK below 30; Robolectric's Toast.makeText gives none, so this supplies it.
 */
@Implements(Toast.class)
public class ShadowViewToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        // Given for every target SDK; Android gives a text toast none from 30.
        toast.setView(message);
        return toast;
    }
}
