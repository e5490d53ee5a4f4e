/*
 * Fills a grid of image tiles from files under the app's bg_sc asset folder, one tile per name,
 * sized from the screen width so three tiles fit across. The static selected position is shared by
 * every instance and decides which tile shows the check overlay; getView reads it on each call, so
 * after changing it the grid must be redrawn to move the mark.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import tools.app.autoearpickupcall.R;

public class GalleryAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no tile shows the check.
     */
    public static int selected = -1;
    LayoutInflater inflater = null;
    private Context context;
    private String[] imageNames;

    public GalleryAdapter(Context context, String[] names) {
        this.context = context;
        this.imageNames = names;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageNames = names;
    }

    @Override
    public int getCount() {
        return imageNames.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1 = view;
        if (view1 == null)
            view1 = inflater.inflate(R.layout.gallery_adapter, null);

        ImageView imageView = view1.findViewById(R.id.image);
        ImageView check = view1.findViewById(R.id.check);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Both branches are needed because a recycled view may still show the check from an
        // earlier position.
        if (selected == i) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Sizes scale against a 1080-pixel-wide screen: at width 1080, p is 12, p2 is 4 and each
        // tile is 360 - 24 = 336 pixels square; at width 720, integer division gives p 8, p2 2 and
        // a 224-pixel tile.
        int p = width * 12 / 1080;
        int p2 = width * 4 / 1080;
        int tileSize = (width / 3) - (p * 2);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(tileSize, tileSize);
        layout.setMargins(p, p, p, p2);
        imageView.setLayoutParams(layout);
        check.setLayoutParams(layout);


        int round = width * 10 / 1080;
        // The check's background must currently be a GradientDrawable or this cast throws; its
        // corners are rounded by width * 10 / 1080, which is 10 pixels at width 1080.
        GradientDrawable check_color = (GradientDrawable) check.getBackground().getCurrent();

        check_color.setCornerRadii(new float[]{round, round, round, round, round, round, round, round});
        int padding = width * 2 / 1080;
        imageView.setPadding(padding, padding, padding, padding);

        String imgUrl = "file:///android_asset/bg_sc/" + imageNames[i];

        // Position 0 is loaded as a drawable with a placeholder and gets width * 25 / 1080
        // padding, replacing the 2-pixel padding set above; other positions load as bitmaps with
        // no fade-in.
        if (i == 0) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imgUrl);
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.image_press));
            requestBuilder.into(imageView);
            int p3 = width * 25 / 1080;
            imageView.setPadding(p3, p3, p3, p3);
        } else {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(imageView.getContext()).asBitmap();
            requestBuilder.load(imgUrl);
            requestBuilder.apply(new RequestOptions().dontAnimate());
            requestBuilder.into(imageView);
        }
        return view1;
    }
}
