/*
 * Builds one row per theme, with an accept icon from the accept asset folder on the left and a
 * decline icon from the decline folder on the right. A check overlay appears on the row whose
 * position equals the static selected value shared by all instances. Widths scale against 1080
 * pixels and heights against 1920, so rows keep their proportions across screens. getView reads
 * both images from assets on the calling thread each time it runs.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import tools.app.autoearpickupcall.R;

public class ThemeAdapter extends BaseAdapter {
    /**
     * -1 matches no row, so no check is shown.
     */
    public static int selected = -1;
    LayoutInflater inflater = null;
    private Context context;
    private String[] acceptNames;
    private String[] declineNames;


    public ThemeAdapter(Context context, String[] namesAccept, String[] namesDecline) {
        this.context = context;
        this.acceptNames = namesAccept;
        this.declineNames = namesDecline;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count comes from the accept names only; declineNames[i] is read inside the try, so a
        // shorter decline array leaves those rows without a new right-hand icon after the
        // exception is printed.
        return acceptNames.length;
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
            view1 = inflater.inflate(R.layout.theme_adapter, null);

        RelativeLayout main_lay = view1.findViewById(R.id.main_lay);
        // On a 1080 x 1920 screen the row is 1020 x 180 pixels, centred horizontally, with a
        // 15-pixel top margin.
        RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 1020 / 1080, context.getResources().getDisplayMetrics().heightPixels * 180 / 1920);
        layout2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout2.setMargins(0, context.getResources().getDisplayMetrics().heightPixels * 15 / 1920, 0, 0);
        main_lay.setLayoutParams(layout2);

        ImageView imageView1 = view1.findViewById(R.id.img1);
        ImageView imageView2 = view1.findViewById(R.id.img2);
        ImageView check = view1.findViewById(R.id.check);

        // Both branches run because a recycled row may still carry the check from another
        // position.
        if (selected == i) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 150 / 1080, context.getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        layout1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both icons are 150 x 150 on a 1080 x 1920 screen; p is width * 50 / 1920, which is 28 at
        // width 1080 after integer division, and insets the left icon from the left edge and the
        // right icon from the right edge.
        int p = context.getResources().getDisplayMetrics().widthPixels * 50 / 1920;
        layout1.setMargins(p, 0, 0, 0);
        imageView1.setLayoutParams(layout1);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 150 / 1080, context.getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setMargins(0, 0, p, 0);
        imageView2.setLayoutParams(layout);

        int round = context.getResources().getDisplayMetrics().widthPixels * 10 / 1080;
        // The check background's current drawable must be a GradientDrawable or the cast throws;
        // its corners get a radius of width * 10 / 1080.
        GradientDrawable check_color = (GradientDrawable) check.getBackground().getCurrent();
        check_color.setCornerRadii(new float[]{round, round, round, round, round, round, round, round});

        // The accept image is set before the decline file is opened, so a decline failure still
        // leaves the new accept icon; any failure is only printed and the row is returned anyway.
        try {
            InputStream acceptStream = context.getAssets().open("accept/" + acceptNames[i]);
            imageView1.setImageDrawable(Drawable.createFromStream(acceptStream, null));
            acceptStream.close();
            InputStream declineStream = context.getAssets().open("decline/" + declineNames[i]);
            imageView2.setImageDrawable(Drawable.createFromStream(declineStream, null));
            declineStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view1;
    }
}
