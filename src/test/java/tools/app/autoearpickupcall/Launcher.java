/*
 * Builds MainActivity through its full start-up and prints a flat listing of the text and images
 * it shows. It then prints every activity and service the activity asked the system to start.
 */
package tools.app.autoearpickupcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.app.autoearpickupcall.autoearpickupcallerid.MainActivity;

/**
 * Starts the app as a phone does, through its launcher activity, with Robolectric as the host, and
 * prints what the screen shows. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // getNextStartedActivity removes the intent it returns, so the loop drains the record
        // until it gets null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("Asked to start: " + i);
        }
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            System.out.println("Started service: " + i);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are not printed. Every level uses the same indent, so the
        // listing is flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable created from a resource prints its entry name; one from anywhere else has
            // id 0 and prints (loaded).
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "image: "
                    + (resId > 0 ? view.getResources().getResourceEntryName(resId) : "(loaded)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
