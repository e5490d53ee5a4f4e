/*
 * Activity that finishes itself in onCreate, so it never shows a screen.
 */
package tools.app.autoearpickupcall.callservice;

import android.app.Activity;
import android.os.Bundle;

public class Start_Sevice extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        finish();
    }
}
