package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay over the camera preview: dims everything outside the centred square scan area that the
 * layout's corner marks frame.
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
        // The same 609 / 1080 share of the width as the corner marks of QrSearchLayout.
        int side = w * 609 / 1080;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        canvas.drawRect(0, 0, w, top, maskPaint);
        canvas.drawRect(0, top, left, top + side, maskPaint);
        canvas.drawRect(left + side, top, w, top + side, maskPaint);
        canvas.drawRect(0, top + side, w, h, maskPaint);
    }
}
