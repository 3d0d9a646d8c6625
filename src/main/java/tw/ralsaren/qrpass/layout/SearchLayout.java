/*
 * Builds a check-in search screen on top of NavigationBarLayout. init creates every child view and
 * adds it to the given RelativeLayout, and measure later sizes and places each one with absolute
 * margins scaled by the inherited ratioX. From top to bottom the screen has a row of three equal
 * buttons, a search field with a hint drawn over it and a refresh icon, a result header, a list
 * backed by SearchAdapter, and a gray bottom band showing a count against a total. init must run
 * before measure, because measure only assigns layout params to views that init created. measure
 * also stores mW and mH, which the pre-draw listener reads to center the count line, and setData
 * relies on that listener to recenter the counters after changing their text.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.adapter.SearchAdapter;
import tw.ralsaren.qrpass.view.SearchButtonCell;
import tw.ralsaren.qrpass.view.SearchHintView;

public class SearchLayout extends NavigationBarLayout {
    public TextView countText;
    public TextView totalText;
    public SearchButtonCell qrSearch;
    public SearchButtonCell search;
    public EditText searchEdit;
    public ImageView refreshData;
    public SearchHintView searchHintView;
    public SearchButtonCell speedQrSearch;
    public TextView searchEnd;
    public ListView listView;
    public SearchAdapter searchAdapter;
    /**
     * Screen width and height saved by measure. The pre-draw listener in init reads them, so they
     * stay 0 until measure has run.
     */
    int mW;
    int mH;
    /**
     * Light gray band behind the counters at the bottom. It is added first, so the children added
     * later draw above it.
     */
    private View grayView;


    public SearchLayout() {
        super();
    }

    @Override
    public void initUpper(RelativeLayout baseLayout) {
        super.initUpper(baseLayout);

        title.setText(R.string.arrive_checkin);
    }

    @Override
    public void init(RelativeLayout baseLayout) {
        super.init(baseLayout);
        Context context = baseLayout.getContext();
        grayView = new View(context);
        baseLayout.addView(grayView);
        grayView.setBackgroundColor(Color.argb(255,239,239,239));


        qrSearch = new SearchButtonCell(context);
        baseLayout.addView(qrSearch);
        qrSearch.image.setImageResource(R.mipmap.submenu_ico_normal);
        qrSearch.text.setText(R.string.simple_checkin);
        qrSearch.setBackgroundColor(Color.argb(255,63,156,134));

        speedQrSearch = new SearchButtonCell(context);
        baseLayout.addView(speedQrSearch);
        speedQrSearch.image.setImageResource(R.mipmap.submenu_ico_fast);
        speedQrSearch.text.setText(R.string.fast_checkin);
        speedQrSearch.setBackgroundColor(Color.argb(255,63,156,134));


        search = new SearchButtonCell(context);
        baseLayout.addView(search);
        search.image.setImageResource(R.mipmap.submenu_ico_manual);
        search.text.setText(R.string.personal_checkin);
        search.setBackgroundColor(Color.argb(255,110,195,172));

        searchEdit = new EditText(context);
        baseLayout.addView(searchEdit);
        searchEdit.setGravity(Gravity.CENTER_VERTICAL);
        searchEdit.setBackgroundResource(R.mipmap.search_input);
        searchEdit.setTextColor(Color.argb(255,0,0,0));
        searchEdit.setSingleLine();
        searchEdit.setMaxLines(1);

        refreshData = new ImageView(context);
        refreshData.setImageResource(R.mipmap.re);
        refreshData.setScaleType(ImageView.ScaleType.FIT_CENTER);
        baseLayout.addView(refreshData);

        // Added after searchEdit, so it draws on top of the field. measure places it inside the
        // field's row.
        searchHintView = new SearchHintView(context);
        baseLayout.addView(searchHintView);

        searchEnd = new TextView(context);
        searchEnd.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        baseLayout.addView(searchEnd);
        searchEnd.setText(R.string.search_result);
        searchEnd.setBackgroundColor(Color.argb(255,242,242,242));
        searchEnd.setTextColor(Color.argb(255,136,136,136));

        totalText = new TextView(context);
        totalText.setGravity(Gravity.CENTER_VERTICAL);
        baseLayout.addView(totalText);
        totalText.setTextColor(Color.argb(255,136,136,136));
        totalText.setText(" / 0");

        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER_VERTICAL);
        baseLayout.addView(countText);
        countText.setTextColor(Color.argb(255,48,141,123));
        countText.setText("0");

        listView = new ListView(context);
        baseLayout.addView(listView);
        listView.setDivider(new ColorDrawable(Color.argb(255, 221,221,221)));

        searchAdapter = new SearchAdapter(context);
        listView.setAdapter(searchAdapter);

        // once both texts are measured, center them together as one line at the bottom
        baseLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Both widths are 0 until the texts have been laid out once, so nothing is moved
                // before then. The pair is centered as one group: with mW 1080, cW 60 and tW 120,
                // countText starts at 540 - 90 = 450 and totalText at 450 + 60 = 510, directly
                // after it.
                if (countText.getWidth()> 0 && totalText.getWidth()> 0) {
                    int cW = countText.getWidth();
                    int tW = totalText.getWidth();
                    RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams) countText.getLayoutParams();
                    // The top margin equals the bottom band's top set in measure, which keeps both
                    // texts inside the gray band.
                    rrl.setMargins(mW/2 - (cW+tW)/2, mH - (int)(141*ratioX), 0,0);
                    countText.setLayoutParams(rrl);

                    RelativeLayout.LayoutParams rrl1 = (RelativeLayout.LayoutParams) totalText.getLayoutParams();
                    rrl1.setMargins(mW/2 - (cW+tW)/2 + cW, mH - (int)(141*ratioX), 0,0);
                    totalText.setLayoutParams(rrl1);
                }
                // Returning true lets the frame draw. The listener is never removed, so the
                // positions are recomputed before each draw and follow width changes made by
                // setData.
                return true;
            }
        });
    }

    /**
     * Shows register as the count and total after a slash, so setData(120, 45) displays "45"
     * followed by " / 120". The new text widths are picked up by the pre-draw listener.
     */
    public void setData(int total, int register) {
        totalText.setText(" / " + total);
        countText.setText("" + register);
    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH) {
        super.measure(baseLayout, mW, mH);
        this.mW = mW;
        this.mH = mH;

        // The three buttons split the width evenly around two 3-pixel gaps. With mW 1080 each is
        // 358 wide and placed at x 0, 361 and 722, so the last one ends at 1080. They sit 3 pixels
        // below the navigation bar.
        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams((mW-6)/3, (int)(219*ratioX));
        rrl.setMargins(0, navigationBarHeight+3,0, 0);
        qrSearch.setLayoutParams(rrl);

        RelativeLayout.LayoutParams rrl1 = new RelativeLayout.LayoutParams((mW-6)/3, (int)(219*ratioX));
        rrl1.setMargins((mW-6)/3 + 3, navigationBarHeight+3,0, 0);
        speedQrSearch.setLayoutParams(rrl1);

        RelativeLayout.LayoutParams rrl2 = new RelativeLayout.LayoutParams((mW-6)/3, (int)(219*ratioX));
        rrl2.setMargins((mW-6)*2/3 + 6, navigationBarHeight+3,0, 0);
        search.setLayoutParams(rrl2);

        // The hint starts 30*ratioX right of the field's left edge and is vertically centered in
        // the 108*ratioX field row. Its top is the row top plus half the row height minus half its
        // own 58.5*ratioX height.
        RelativeLayout.LayoutParams rrl3 = new RelativeLayout.LayoutParams((int)(468*ratioX), (int)(58.5*ratioX));
        rrl3.setMargins((int)(30*ratioX)+(int)(27*ratioX), navigationBarHeight+3+(int)(219*ratioX) + (int)(31.5*ratioX) + (int)(108*ratioX)/2-(int)(58.5*ratioX)/2, 0, 0);
        searchHintView.setLayoutParams(rrl3);
        searchHintView.setRatio(ratioX);

        // The field starts 27*ratioX from the left and ends 27*ratioX short of a 183*ratioX column
        // that is kept free on the right for the refresh icon. Its row begins 31.5*ratioX below
        // the buttons.
        RelativeLayout.LayoutParams rrl4 = new RelativeLayout.LayoutParams((int)(mW-54*ratioX) - (int)(183*ratioX), (int)(108*ratioX));
        rrl4.setMargins((int)(27*ratioX), navigationBarHeight+3+(int)(219*ratioX) + (int)(31.5*ratioX), 0, 0);
        searchEdit.setLayoutParams(rrl4);
        searchEdit.setPadding((int)(15*ratioX), 0, (int)(15*ratioX), 0);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(45*ratioX));

        // The 84*ratioX icon is centered in that right column: the column's left edge (mW -
        // 183*ratioX), plus half the column, minus half the icon.
        RelativeLayout.LayoutParams rrl5 = new RelativeLayout.LayoutParams((int)(84*ratioX), (int)(108*ratioX));
        rrl5.setMargins(mW - (int)(183*ratioX)+ (int)(183*ratioX)/2 - (int)(84*ratioX)/2, navigationBarHeight+3+(int)(219*ratioX) + (int)(31.5*ratioX), 0, 0);
        refreshData.setLayoutParams(rrl5);


        RelativeLayout.LayoutParams rrl6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(81*ratioX));
        // The header starts 168*ratioX below the buttons. The search row ends 139.5*ratioX below
        // them, which leaves a small gap between the two.
        rrl6.setMargins(0, navigationBarHeight+3+ (int)(219*ratioX)+(int)(168*ratioX), 0,0);
        searchEnd.setLayoutParams(rrl6);
        searchEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(57*ratioX));
        searchEnd.setPadding((int)(60*ratioX), 0,0,0);

        RelativeLayout.LayoutParams rrl7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(141*ratioX));
        // Bottom band, 141*ratioX tall. countText and totalText get the same top and height below,
        // and their left margins of 0 are replaced by the pre-draw listener once their widths are
        // known.
        rrl7.setMargins(0, mH - (int)(141*ratioX), 0,0);
        grayView.setLayoutParams(rrl7);


        RelativeLayout.LayoutParams rrl8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(141*ratioX));
        rrl8.setMargins(0, mH - (int)(141*ratioX), 0,0);
        countText.setLayoutParams(rrl8);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(90*ratioX));

        RelativeLayout.LayoutParams rrl9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(141*ratioX));
        rrl9.setMargins(0, mH - (int)(141*ratioX), 0,0);
        totalText.setLayoutParams(rrl9);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(90*ratioX));

        RelativeLayout.LayoutParams rrl10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin puts the list just under the header, and the bottom margin stops it at
        // the top of the bottom band, so it fills the space between the two.
        rrl10.setMargins(0, navigationBarHeight+3+(int)(219*ratioX) + (int)(168*ratioX) + (int)(81*ratioX), 0, (int)(141*ratioX));
        listView.setLayoutParams(rrl10);
        listView.setDividerHeight(3);

        searchAdapter.setRatioX(ratioX);
    }

    @Override
    public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas) {
        super.onDispatchDraw(baseLayout, canvas);
    }
}
