/*
 * Builds a list row with a green title on the left, a grey detail text to its right, a phone icon
 * near the right edge and an empty spacer view, each placed by absolute margins inside the
 * RelativeLayout. All sizes are scaled from a 1080-pixel-wide design. Whenever the measured size
 * changes, onMeasure recomputes ratioX and rebuilds every child's layout params. A pre-draw
 * listener then pushes the spacer below the tallest of the title, the detail and the icon's
 * height, so the row grows to fit wrapped text.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class SearchDetailCell extends RelativeLayout {

    public TextView titleText;
    public TextView detailText;
    public ImageView phoneView;
    private View bottomView;

    /**
     * Last measured spec sizes, starting at 0, so the first measure with a nonzero size triggers
     * measure().
     */
    int mW, mH;
    /**
     * Width over 1080. For example, a 540 px wide row gives 0.5, so the 57-unit text becomes 28
     * px.
     */
    float ratioX;


    public SearchDetailCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();

        titleText = new TextView(context);
        titleText.setTextColor(Color.argb(0xff, 63, 156, 134));
        addView(titleText);

        detailText = new TextView(context);
        detailText.setTextColor(Color.argb(0xff, 100, 100, 100));
        addView(detailText);

        phoneView = new ImageView(context);
        addView(phoneView);
        phoneView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        phoneView.setImageResource(R.mipmap.call);

        bottomView = new View(context);
        addView(bottomView);

        // Heights are only known after layout, so the listener checks for zero before using them;
        // returning true lets each frame draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int titleH = titleText.getHeight();
                int detailH = detailText.getHeight();

                if(titleH!=0&&detailH!=0){
                    // For example, with ratioX 0.5, a title of 40 and a detail of 90, this gives
                    // max(50, 90) = 90, and the spacer's top margin becomes 19 + 90 = 109.
                    int maxH = Math.max((int)(100*ratioX), Math.max(titleH, detailH));
                    // These are the params created in measure(); setting them again requests a new
                    // layout, which is how the new margin reaches the row's height.
                    RelativeLayout.LayoutParams rrl = (LayoutParams) bottomView.getLayoutParams();
                    rrl.setMargins(0, (int)(39*ratioX)+maxH, 0, 0);
                    bottomView.setLayoutParams(rrl);
                }

                return true;
            }
        });
    }

    /**
     * Rebuilds all child params from mW. It has to run before super.onMeasure so the children are
     * measured with them.
     */
    private void measure() {
        ratioX = mW/1080.0f;

        LayoutParams rrl = new LayoutParams((int) (240 * ratioX), LayoutParams.WRAP_CONTENT);
        rrl.setMargins((int)(60 * ratioX), (int)(39 * ratioX), 0, 0);
        titleText.setLayoutParams(rrl);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(57 * ratioX));

        // The detail starts 300 units in and takes the rest of the width.
        rrl = new LayoutParams((int)(mW - 300 * ratioX), LayoutParams.WRAP_CONTENT);
        rrl.setMargins((int)(300 * ratioX), (int)(39 * ratioX), 0, 0);
        detailText.setPadding((int)(60 * ratioX), 0, 0, 0);//設置左padding 作為視覺上的margin
        detailText.setLayoutParams(rrl);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(57 * ratioX));

        rrl = new LayoutParams((int)(100 * ratioX), (int)(100 * ratioX));
        // The icon's left edge sits 210 units from the right, so at 1080 px its 100 px box spans
        // 870 to 970.
        rrl.setMargins(mW - (int) (50 * ratioX + 160 * ratioX), (int)(39 * ratioX), 0, 0);
        phoneView.setLayoutParams(rrl);

        // The spacer is 39 units tall; its top margin is set later by the pre-draw listener.
        rrl = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(39 * ratioX));
        bottomView.setLayoutParams(rrl);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int tempW = MeasureSpec.getSize(widthMeasureSpec);
        int tempH = MeasureSpec.getSize(heightMeasureSpec);

        // Params are only rebuilt when the size changes, not on every measure pass.
        if (mW != tempW || mH != tempH) {
            mW = tempW;
            mH = tempH;
            measure();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
