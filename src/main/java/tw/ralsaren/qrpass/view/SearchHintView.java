/*
 * Lays out a search icon followed by a grey hint text in a single row, using a scale factor
 * supplied from outside. setRatio stores the factor and rebuilds the children's layout params at
 * once. onMeasure rebuilds them again when the measured size changes, because the text width
 * depends on mW. Until setRatio is called the ratio is 0, so both children get zero size.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class SearchHintView extends RelativeLayout {

    ImageView searchIcon;
    TextView textView;
    int mW, mH;
    float ratio;

    public SearchHintView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();
        searchIcon = new ImageView(context);
        addView(searchIcon);
        searchIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchIcon.setImageResource(R.mipmap.search_ico);

        textView = new TextView(context);
        addView(textView);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.argb(0xff, 136, 136, 136));
        textView.setText(R.string.input_key_word);

    }

    /**
     * Uses whatever width was last measured, which is 0 before the first measure, and then asks
     * for a redraw.
     */
    public void setRatio(float r) {
        this.ratio = r;
        measureView();
        postInvalidate();
    }

    private void measureView() {
        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams((int) (52.5 * ratio), (int) (58.5 * ratio));
        rrl.setMargins(0, 0, 0, 0);
        searchIcon.setLayoutParams(rrl);

        // The text fills the width left after the icon. For example, with mW 600 and ratio 1, the
        // icon is 52 by 58 and the text starts at 52 and is 548 wide, in 45 px type.
        rrl = new RelativeLayout.LayoutParams(mW - (int) (52.5 * ratio), (int) (58.5 * ratio));
        rrl.setMargins((int) (52.5 * ratio), 0, 0, 0);
        textView.setLayoutParams(rrl);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (45 * ratio));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempW = MeasureSpec.getSize(widthMeasureSpec);
        int tempH = MeasureSpec.getSize(heightMeasureSpec);
        // The params are rebuilt before super.onMeasure so the children are measured with the new
        // width.
        if (mW != tempW || mH != tempH) {
            mW = tempW;
            mH = tempH;
            measureView();

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
