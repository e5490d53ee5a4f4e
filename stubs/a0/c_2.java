// Stand-in for the image loader's request manager, under the shortened name the adapters and
// plugins use: it hands out requests for one context.
package a0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class c_2 {
    private final Context context;

    c_2(Context context) {
        this.context = context;
    }

    public static c_2 e(Context context) {
        return new c_2(context);
    }

    public j_2<Drawable> a(String url) {
        return new j_2<Drawable>(context, Drawable.class).a(url);
    }

    public j_2<Bitmap> b() {
        return new j_2<Bitmap>(context, Bitmap.class);
    }
}
