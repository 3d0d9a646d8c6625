/*
 * Draws a dialog on a design 798 pixels wide, scaling every position and text size by the actual
 * width. It shows an icon, a title and two side-by-side text buttons over a colored rounded panel
 * with a white bottom strip. onMeasure places the children whenever the size changes. A one-shot
 * pre-draw listener waits until the title has a real size. measuerText then computes the panel
 * height, the background shapes and the button row position, and resizes the view to fit.
 * dispatchDraw paints those shapes under the children.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class DialogView extends RelativeLayout {

    public TextView title;
    public TextView content;
    public TextView leftText;
    public TextView rightText;
    public ImageView image;
    /**
     * Scale from the 798-pixel design width; every size in measure and measuerText multiplies by
     * it.
     */
    float ratioX;
    int mW;
    int mH;
    /**
     * Colored rounded panel covering the whole dialog, set in measuerText.
     */
    private RectF rectf;
    public Paint paint;
    private View backView;
    private Paint whitePaint;
    /**
     * White rounded strip behind the button row; whiteRect squares off its top corners so only the
     * bottom ones stay round.
     */
    private RectF whiteRectF;
    private Rect whiteRect;
    /**
     * Title size captured by the pre-draw listener; measuerText does nothing unless both are above
     * zero.
     */
    private int contentW, contentH;
    private int corner;

    public DialogView(Context context) {
        super(context);
        init();
    }

    /**
     * Changes only the colored panel; the white strip keeps its color.
     */
    public void setRoundBackColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void init() {
        rectf = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(255, 110, 195, 172));
        paint.setStyle(Paint.Style.FILL);

        whiteRectF = new RectF();
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

        whiteRect = new Rect();

        final Context context = getContext();

        image = new ImageView(context);
        addView(image);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(R.mipmap.popup_ico_info);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        title.setTextColor(Color.WHITE);
        title.getPaint().setFakeBoldText(true);
        addView(title);
        title.setText(R.string.announce);

        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setText(R.string.upload_not_success);

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        leftText.setTextColor(Color.argb(255, 253, 160, 55));
        leftText.getPaint().setFakeBoldText(true);
        addView(leftText);
        leftText.setText(R.string.cancel);

        rightText = new TextView(context);
        rightText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        rightText.setTextColor(Color.argb(255, 62, 188, 210));
        rightText.getPaint().setFakeBoldText(true);
        addView(rightText);
        rightText.setText(R.string.retry);

        backView = new View(context);
        addView(backView);

        // The title size is known only after layout, so the listener waits until it is non-zero,
        // lays out once and then removes itself. Returning true lets each frame draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentW = title.getWidth();
                contentH = title.getHeight();
                if (contentW > 0 && contentH > 0) {
                    DialogView.this.measuerText();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

    }

    private void measure() {
        // Example: with mW 798, ratioX is 1, and the 150-pixel icon sits at x 399 − 75 = 324, y
        // 78.
        ratioX = mW / 798f;

        corner = 15;

        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams((int) (150 * ratioX), (int) (150 * ratioX));
        rrl.setMargins(mW / 2 - (int) (150 * ratioX / 2f), (int) (78 * ratioX), 0, 0);
        image.setLayoutParams(rrl);

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title starts 60 scaled pixels below the icon's bottom, e.g. at 288 when ratioX is 1.
        rrl.setMargins(0, (int) (78 * ratioX) + (int) (150 * ratioX) + (int) (60 * ratioX), 0, 0);
        title.setLayoutParams(rrl);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (60 * ratioX));

        rrl = new RelativeLayout.LayoutParams(mW / 2, (int) (120 * ratioX));
        // Both buttons start with half the width each. measuerText later moves them and backView
        // to btnY with setY.
        rrl.setMargins(0, (int) (78 * ratioX) + (int) (150 * ratioX), 0, 0);
        leftText.setLayoutParams(rrl);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (54 * ratioX));

        rrl = new RelativeLayout.LayoutParams(mW / 2, (int) (120 * ratioX));
        rrl.setMargins(mW / 2, (int) (78 * ratioX) + (int) (150 * ratioX), 0, 0);
        rightText.setLayoutParams(rrl);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (54 * ratioX));

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (120 * ratioX));
        rrl.setMargins(0, (int) (78 * ratioX) + (int) (150 * ratioX) + (int) (75 * ratioX), 0, 0);
        backView.setLayoutParams(rrl);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempW = MeasureSpec.getSize(widthMeasureSpec);
        int tempH = MeasureSpec.getSize(heightMeasureSpec);
        // Layout params are rebuilt only when the size changes, and before super.onMeasure, so the
        // new params apply in this same pass.
        if (mW != tempW || mH != tempH) {
            mW = tempW;
            mH = tempH;
            measure();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The panel, then the white strip and its square top, are drawn before the children, so
        // they stay underneath.
        canvas.drawRoundRect(rectf, corner, corner, paint);
        canvas.drawRoundRect(whiteRectF, corner, corner, whitePaint);
        canvas.drawRect(whiteRect, whitePaint);
        super.dispatchDraw(canvas);
    }

    private void measuerText() {
        if (contentW == 0 || contentH == 0) {
            return;
        }

        // Panel height, e.g. with ratioX 1 and a title 80 high: 78 + 150 + 75 + 80 + 60 + 120 =
        // 563.
        int cellH = (int) (78 * ratioX) + (int) (150 * ratioX) + (int) (75 * ratioX) + contentH + (int) (60 * ratioX) + (int) (120 * ratioX);

        // corner / 2 uses integer division, giving a 7-pixel inset; for the 563 example the panel
        // spans 7..556 vertically.
        rectf.set(corner / 2, corner / 2, mW - corner / 2, cellH - corner / 2);
        // The strip starts one backView height above the bottom, e.g. 563 − 120 = 443, and
        // whiteRect covers 443..458 to hide the rounded top.
        whiteRectF.set(corner / 2, cellH - backView.getHeight(), mW - corner / 2, cellH - corner / 2);
        whiteRect.set(corner / 2, cellH - backView.getHeight(), mW - corner / 2, cellH - backView.getHeight() + corner);

        // With the same numbers the button row sits at 78 + 150 + 75 + 60 + 80 = 443, matching the
        // strip top.
        int btnY = (int) (78 * ratioX) + (int) (150 * ratioX) + (int) (75 * ratioX) + (int) (60 * ratioX) + contentH;
        backView.setY(btnY);
        leftText.setY(btnY);
        rightText.setY(btnY);

        // Needs layout params from a parent; the view's own height becomes the computed panel
        // height.
        ViewGroup.LayoutParams rrl = getLayoutParams();
        rrl.height = cellH;
        setLayoutParams(rrl);

        postInvalidate();
    }
}
