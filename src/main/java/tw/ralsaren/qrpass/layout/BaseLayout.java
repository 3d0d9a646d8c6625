/*
 * A white RelativeLayout that hands its building, sizing and drawing to a pluggable
 * BaseRelativeLayout delegate. setBaseRelativeLayout calls the delegate's init and then its
 * initUpper. It also registers a global layout listener that records the visible window frame in
 * mW and mH and calls the delegate's measure whenever that frame changes. dispatchDraw lets the
 * delegate paint before the child views.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class BaseLayout extends RelativeLayout {

    public interface BaseRelativeLayout {
        void init(RelativeLayout baseLayout);
        void initUpper(RelativeLayout baseLayout);
        void measure(RelativeLayout baseLayout, int mW, int mH);
        void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas);
    }

    BaseRelativeLayout BaseRelativeLayout;

    public void setBaseRelativeLayout(BaseRelativeLayout baseRelativeLayout) {
        BaseRelativeLayout = baseRelativeLayout;
        init();
        initUpper();
    }

    public BaseLayout(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }
    private void initUpper(){
        if(BaseRelativeLayout != null) {
            BaseRelativeLayout.initUpper(this);
        }
    }
    private void init() {
        if(BaseRelativeLayout != null) {
            BaseRelativeLayout.init(this);
        }

        // mW and mH start at 0, so the first layout pass with a non-empty frame always triggers
        // measure.
        final ViewTreeObserver observerSplash = getViewTreeObserver();
        observerSplash.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // Comparing against the last frame means the delegate only re-lays out on a real
                // change. For example, when a soft keyboard opens and r.bottom drops from 1920 to
                // 1200, mH becomes 1200 and measure runs. keypadHeight is used only in the log.
                if(mW !=  r.right || mH !=  r.bottom) {
                    mW = r.right;
                    mH = r.bottom;
                    measure();
                    Log.e("Project004", "keypadHeight = " + keypadHeight +" , "+
                            r.bottom + " , " + screenHeight + " , " + mW + " , " + mH);
                }
            }
        });
    }
    protected int mW, mH;
    private void measure() {
        if(BaseRelativeLayout != null) {
            BaseRelativeLayout.measure(this, mW, mH);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The delegate draws before super.dispatchDraw, so anything it paints lies beneath the
        // child views.
        if(BaseRelativeLayout != null) {
            BaseRelativeLayout.onDispatchDraw(this, canvas);
        }
        super.dispatchDraw(canvas);
    }
}
