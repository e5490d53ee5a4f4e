/*
 * Shows a list of call-answer themes built from the asset folders "accept" and "decline", and
 * marks the position saved under "theme_pos" in the "AutoEarReceive" preferences. Tapping a row
 * stores that position in the static ThemeAdapter.selected and in preferences, then closes the
 * screen. A smart banner ad is loaded into the layout's ad container and destroyed with the
 * activity.
 */
package tools.app.autoearpickupcall.autoearpickupcallerid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import tools.app.autoearpickupcall.AdUnitIds;
import tools.app.autoearpickupcall.R;

import adapters.ThemeAdapter;

public class Theme_List extends Activity{
    ListView themeList;
    ImageView backButton;
    TextView buttonTitle;
    Typeface typeface;
    String[] acceptFiles;
    String[] declineFiles;
    ThemeAdapter adapter;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    AdView adview;
    // sizes are scaled from a 1080x1920 reference layout
    void layoutBackButton(){
        // Width and height are scaled separately, and each value is multiplied before it is
        // divided so integer division loses little. On a 720x1280 screen the button is 720*58/1080
        // = 38 by 1280*58/1920 = 38 pixels, with a left margin of 720*30/1080 = 20.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*58/1080,getResources().getDisplayMetrics().heightPixels*58/1920);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080,0,0,0);
        backButton.setLayoutParams(params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_list);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdRequest adrequest = new AdRequest.Builder().build();
        adview = new AdView(this);
        adview.setAdSize(AdSize.SMART_BANNER);
        adview.setAdUnitId(AdUnitIds.bannerAdUnitId);
        adview.loadAd(adrequest);
        if (ll != null) {
        ll.removeAllViews();
    }
        ll.addView(adview);
        typeface=Typeface.createFromAsset(getAssets(),"gothic.TTF");
        themeList=(ListView)findViewById(R.id.theme_list);
        backButton=(ImageView)findViewById(R.id.back);
        buttonTitle=(TextView)findViewById(R.id.title);
        buttonTitle.setTypeface(typeface);
        buttonTitle.setTextSize(18);
        try {
            // If listing either folder fails, the exception is only printed and the arrays stay
            // null when they are handed to the adapter.
            acceptFiles=getAssets().list("accept");
            declineFiles=getAssets().list("decline");
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs=getSharedPreferences("AutoEarReceive",MODE_PRIVATE);
        editor=prefs.edit();
        // Set before the adapter is built, so the first rendering already marks the saved theme; 0
        // is used when nothing was saved.
        ThemeAdapter.selected=prefs.getInt("theme_pos",0);
        adapter=new ThemeAdapter(Theme_List.this,acceptFiles,declineFiles);
        themeList.setAdapter(adapter);
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeAdapter.selected=position;
                adapter.notifyDataSetChanged();
                editor.putInt("theme_pos",position);
                // commit writes synchronously, so the choice is stored before the screen closes
                // and before the next call broadcast reads the same preference file.
                editor.commit();
                onBackPressed();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run after findViewById has assigned backButton.
        layoutBackButton();
    }
    @Override
    protected void onDestroy() {
        adview.destroy();
        super.onDestroy();
    }
}
