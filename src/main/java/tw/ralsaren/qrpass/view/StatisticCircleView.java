/*
 * Draws a ring progress indicator: a full grey circle with a green arc over it that starts at the
 * top and sweeps clockwise in proportion to a percentage. A pre-draw listener recomputes the
 * radius, centre and arc bounds when the laid-out size changes. setCircleLineW recomputes the
 * radius and bounds for a new stroke width. setPersent only stores the sweep, so it shows on the
 * next draw.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public class StatisticCircleView extends View {

    Paint circlePaint;
    Paint backCirclePaint;
    int circleR;
    int circleX;
    int circleY;
    /**
     * Sweep angle in degrees, from 0 to 360.
     */
    int arc = 0;
    int mW, mH;
    RectF mOval;
    float lineW;

    public StatisticCircleView(Context context) {
        super(context);
        init();
    }


    /**
     * Fits the ring inside the shorter side, including half the stroke. For example, at 200 by 300
     * with lineW 20, circleR is 90 and the oval spans x 10 to 190 and y 60 to 240. If this is
     * called before layout, the listener redoes the geometry with the stored lineW once the size
     * is known.
     */
    public synchronized void setCircleLineW(float w) {
        lineW = w;

        int selectR = mW;
        if (mW > mH) selectR = mH;
        // The cast applies only to the difference; the division by 2 is integer division.
        circleR = (int) (selectR - lineW) / 2;

        int startX = mW / 2 - circleR;
        int startY = mH / 2 - circleR;
        int endX = mW / 2 + circleR;
        int endY = mH / 2 + circleR;
        mOval.set(startX, startY, endX, endY);

        if (circlePaint != null) circlePaint.setStrokeWidth(lineW);
        if (backCirclePaint != null) backCirclePaint.setStrokeWidth(lineW);
        invalidate();
    }

    /**
     * Values above 100 are capped. For example, 25 gives a sweep of 90 degrees.
     */
    public void setPersent(int persent) {
        if (persent > 100) persent = 100;
        arc = (int) (360 * (persent / 100f));
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(255, 48, 141, 123));
        circlePaint.setStyle(Paint.Style.STROKE);
        // Only the arc gets round ends; the background circle is a plain stroke.
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        backCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backCirclePaint.setColor(Color.argb(255, 228, 228, 228));
        backCirclePaint.setStyle(Paint.Style.STROKE);

        mOval = new RectF();

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // Recomputes the geometry only when the view's laid-out size differs from the last one
        // seen.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mW != getWidth() || mH != getHeight()) {
                    mW = getWidth();
                    mH = getHeight();
                    measure();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(circleX, circleY, circleR, backCirclePaint);
        // A start angle of -90 puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(mOval, -90, arc, false, circlePaint);

    }

    private void measure() {


        int selectR = mW;
        if (mW > mH) selectR = mH;
        circleR = (int) (selectR - lineW) / 2;

        circleX = mW / 2;
        circleY = mH / 2;

        int startX = mW / 2 - circleR;
        int startY = mH / 2 - circleR;
        int endX = mW / 2 + circleR;
        int endY = mH / 2 + circleR;
        mOval.set(startX, startY, endX, endY);
    }
}
