/*
 * Builds a statistics row: a narrow bar image at the left edge, then a centred count over the left
 * half, and a person count and a percentage in the third and fourth quarters. The last two are
 * right-aligned with padding. Geometry is recomputed from a pre-draw listener when the laid-out
 * size changes, not in onMeasure. Callers fill the public views, and the text sizes scale from a
 * 1080-pixel-wide design.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatisticCell extends RelativeLayout {

    public ImageView leftRectImage;
    public TextView countText;
    public TextView personCountText;
    public TextView persentText;

    /**
     * The last laid-out size seen by the listener, starting at 0.
     */
    int mW, mH;

    public StatisticCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();

        leftRectImage = new ImageView(context);
        leftRectImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(leftRectImage);

        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        addView(countText);
        countText.getPaint().setFakeBoldText(true);

        personCountText = new TextView(context);
        personCountText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(personCountText);
        personCountText.getPaint().setFakeBoldText(true);

        persentText = new TextView(context);
        persentText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(persentText);
        persentText.getPaint().setFakeBoldText(true);


        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // getWidth and getHeight reflect the finished layout. Comparing them with the
                // stored size keeps measure() from replacing params, and requesting layout, on
                // every frame.
                if (mW != getWidth() || mH != getHeight()) {
                    mW = getWidth();
                    mH = getHeight();
                    measure();
                }

                return true;
            }
        });
    }


    private void measure() {
        // At 1080 px wide the ratio is 1, giving a 30 px bar, 54 px text and 40 px right padding.
        float ratioX = mW / 1080.0f;

        LayoutParams rrl = new LayoutParams((int) (30 * ratioX), LayoutParams.MATCH_PARENT);
        leftRectImage.setLayoutParams(rrl);

        // The count also starts at x 0, so it overlaps the bar, with its text centred over the
        // left half.
        rrl = new LayoutParams(mW / 2, LayoutParams.MATCH_PARENT);
        rrl.setMargins(0, 0, 0, 0);
        countText.setLayoutParams(rrl);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (54 * ratioX));

        rrl = new LayoutParams(mW / 4, LayoutParams.MATCH_PARENT);
        rrl.setMargins(mW / 2, 0, 0, 0);
        personCountText.setLayoutParams(rrl);
        personCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (54 * ratioX));
        // The right padding keeps the right-aligned numbers off the column edge.
        personCountText.setPadding(0, 0, (int) (40 * ratioX), 0);

        rrl = new LayoutParams(mW / 4, LayoutParams.MATCH_PARENT);
        // For example, with mW 1000 the person count spans 500 to 750 and the percentage spans 750
        // to 1000.
        rrl.setMargins(mW / 2 + mW / 4, 0, 0, 0);
        persentText.setLayoutParams(rrl);
        persentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (54 * ratioX));
        persentText.setPadding(0, 0, (int) (40 * ratioX), 0);

    }

}
