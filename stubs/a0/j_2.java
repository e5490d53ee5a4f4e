// Stand-in for the image loader's request builder, under the shortened name the adapters call.
// It loads an asset (file:///android_asset/...) or a content URI at once, with no cache or
// threads, and decodes it with Android's own decoders.
package a0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

import x0.e_2;

public class j_2<T> {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private final Class<T> type;
    private String url;
    private e_2 options = new e_2();

    j_2(Context context, Class<T> type) {
        this.context = context;
        this.type = type;
    }

    public j_2<T> a(String url) {
        this.url = url;
        return this;
    }

    public j_2<T> a(e_2 options) {
        this.options = options;
        return this;
    }

    public void a(ImageView target) {
        if (options.placeholder() != 0) {
            target.setImageResource(options.placeholder());
        }
        try (InputStream in = url.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                : context.getContentResolver().openInputStream(Uri.parse(url))) {
            if (type == Bitmap.class) {
                target.setImageBitmap(BitmapFactory.decodeStream(in));
            } else {
                target.setImageDrawable(Drawable.createFromStream(in, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
