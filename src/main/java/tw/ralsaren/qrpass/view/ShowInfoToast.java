/*
 * Shows three centred, bold white lines stacked on a semi-transparent coloured background: an id,
 * a name and a fixed check-in status string. The height is split 3/8, 3/8 and 1/4 by top margins,
 * and the text sizes scale with ratioX. Callers fill the id and name through the public fields and
 * set ratioX through setRatioX. The layout params are rebuilt only when onMeasure sees a new size.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class ShowInfoToast extends RelativeLayout {

    public TextView idText;
    public TextView nameText;
    public TextView statusText;
    float ratioX;
    int mW, mH;

    public ShowInfoToast(Context context) {
        super(context);
        init();
    }

    /**
     * Nothing is re-laid out here, so the ratio only affects text sizes when measureView next
     * runs. Setting it before the first measure makes it apply from the start.
     */
    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }

    private void init() {
        setBackgroundColor(Color.argb(193, 210, 147, 36));

        Context context = getContext();

        idText = new TextView(context);
        idText.setGravity(Gravity.CENTER);
        idText.setTextColor(Color.WHITE);
        addView(idText);
        idText.getPaint().setFakeBoldText(true);

        nameText = new TextView(context);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.WHITE);
        addView(nameText);
        nameText.getPaint().setFakeBoldText(true);

        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.WHITE);
        addView(statusText);
        statusText.setText(R.string.checkin_success);
        statusText.getPaint().setFakeBoldText(true);
    }

    private void measureView() {

        // For example, with mH 400 the id takes 0 to 150, the name 150 to 300 and the status 300
        // to 400. The integer division rounds each part down.
        LayoutParams rrl = new LayoutParams(LayoutParams.MATCH_PARENT, mH * 3 / 8);
        idText.setLayoutParams(rrl);
        idText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (84 * ratioX));

        rrl = new LayoutParams(LayoutParams.MATCH_PARENT, mH * 3 / 8);
        rrl.setMargins(0, mH * 3 / 8, 0, 0);
        nameText.setLayoutParams(rrl);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (65 * ratioX));

        rrl = new LayoutParams(LayoutParams.MATCH_PARENT, mH / 4);
        rrl.setMargins(0, mH * 3 / 4, 0, 0);
        statusText.setLayoutParams(rrl);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (42 * ratioX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempW = MeasureSpec.getSize(widthMeasureSpec);
        int tempH = MeasureSpec.getSize(heightMeasureSpec);

        // The params are rebuilt only on a size change and before super.onMeasure, so the children
        // use the new heights in the same pass.
        if (mW != tempW || mH != tempH) {
            mW = tempW;
            mH = tempH;
            measureView();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
