package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Overlay over the camera preview: dims everything outside the square scan area that the layout's
 * corner marks frame.
 */
public class ViewfinderView extends View {

    Paint maskPaint;

    public ViewfinderView(Context context) {
        super(context);
        maskPaint = new Paint();
        maskPaint.setColor(Color.argb(96, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // QrSearchLayout adds whiteBack, the three mode buttons, the flash button and then the
        // corner marks leftTop, rightTop, leftBottom and rightBottom after this view. The clear
        // square is the one that leftTop and rightBottom frame.
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        View leftTop = parent.getChildAt(index + 6);
        View rightBottom = parent.getChildAt(index + 9);
        int left = leftTop.getLeft() - getLeft();
        int top = leftTop.getTop() - getTop();
        int right = rightBottom.getRight() - getLeft();
        int bottom = rightBottom.getBottom() - getTop();
        canvas.drawRect(0, 0, w, top, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, w, bottom, maskPaint);
        canvas.drawRect(0, bottom, w, h, maskPaint);
    }
}
