/*
 * Process-wide static fields that carry the current caller's details, the saved screen brightness
 * and a video address between components.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.graphics.Bitmap;
import android.net.Uri;

public class CallerData {
    public static String callerName="";
    public static String callerNumber="";
    public static Bitmap contactPhoto;
    public static Uri contactUri;
    public static int savedBrightness=100;
    public static String videoUrl="";
}
