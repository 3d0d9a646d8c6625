/*
 * Builds a camera scan screen entirely in code on top of the inherited navigation bar: a
 * full-screen preview surface and viewfinder, a white strip holding three equal-width mode
 * buttons, a flash icon, four corner images framing a centered square, and a gray bottom bar
 * showing "count / total". init creates and adds every view, so it must run before measure,
 * switchMode or setData touch them. measure sizes and places each view from mW, mH and the scale
 * factor ratioX, and keeps mW and mH for the pre-draw listener that centers the count pair.
 * switchMode recolors the first two buttons, and setData rewrites the two texts.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.view.SearchButtonCell;
import tw.ralsaren.qrpass.view.ViewfinderView;

public class QrSearchLayout extends NavigationBarLayout {
	public SurfaceView surfaceView;
	public ViewfinderView viewfinderView;

	/**
	 * Fill of the button for the current mode; unfocusColor is the darker fill used for the other
	 * buttons.
	 */
	public int focusColor = Color.argb(255, 110, 195, 172);
	public int unfocusColor = Color.argb(255, 63, 156, 134);
	
	public View whiteBack;
	public SearchButtonCell qrSearch;
	public SearchButtonCell speedQrSearch;
	public SearchButtonCell search;
	
	public ImageView flashButton;
	
	public ImageView leftTop;
	public ImageView rightTop;
	public ImageView leftBottom;
	public ImageView rightBottom;
	
	private View grayView;
	public TextView totalText;
	public TextView countText;
	
	public void initUpper(RelativeLayout baseLayout) {
		super.initUpper(baseLayout);
		this.title.setText(R.string.checkin);
		this.offlineImage.setImageResource(R.mipmap.nav_ico_online);
	}
	
	public void init(RelativeLayout baseLayout) {
		super.init(baseLayout);
		
		Context context = baseLayout.getContext();
		
		// Added first, so every view added afterwards is drawn above the preview surface and
		// viewfinder.
		surfaceView = new SurfaceView(context);
		baseLayout.addView(surfaceView);
		
		viewfinderView = new ViewfinderView(context);
		baseLayout.addView(viewfinderView);
		
		whiteBack = new View(context);
		whiteBack.setBackgroundColor(Color.WHITE);
		baseLayout.addView(whiteBack);
		
		qrSearch = new SearchButtonCell(context);
		baseLayout.addView(qrSearch);
		qrSearch.image.setImageResource(R.mipmap.submenu_ico_normal);
		qrSearch.text.setText(R.string.simple_checkin);
		// Starts highlighted to match the initial mode value of 1.
		qrSearch.setBackgroundColor(focusColor);
		
		speedQrSearch = new SearchButtonCell(context);
		baseLayout.addView(speedQrSearch);
		speedQrSearch.image.setImageResource(R.mipmap.submenu_ico_fast);
		speedQrSearch.text.setText(R.string.fast_checkin);
		speedQrSearch.setBackgroundColor(unfocusColor);
		
		search = new SearchButtonCell(context);
		baseLayout.addView(search);
		search.image.setImageResource(R.mipmap.submenu_ico_manual);
		search.text.setText(R.string.personal_checkin);
		search.setBackgroundColor(unfocusColor);
		
		flashButton = new ImageView(context);
		baseLayout.addView(flashButton);
		flashButton.setScaleType(ScaleType.FIT_CENTER);
		flashButton.setImageResource(R.mipmap.ico_flash_close);
		
		leftTop = new ImageView(context);
		baseLayout.addView(leftTop);
		leftTop.setScaleType(ScaleType.FIT_CENTER);
		leftTop.setImageResource(R.mipmap.scan_left_top);
		
		rightTop = new ImageView(context);
		baseLayout.addView(rightTop);
		rightTop.setScaleType(ScaleType.FIT_CENTER);
		rightTop.setImageResource(R.mipmap.scan_right_top);
		
		leftBottom = new ImageView(context);
		baseLayout.addView(leftBottom);
		leftBottom.setScaleType(ScaleType.FIT_CENTER);
		leftBottom.setImageResource(R.mipmap.scan_left_bottom);
		
		rightBottom = new ImageView(context);
		baseLayout.addView(rightBottom);
		rightBottom.setScaleType(ScaleType.FIT_CENTER);
		rightBottom.setImageResource(R.mipmap.scan_right_bottom);
		
		
		grayView = new View(context);
		baseLayout.addView(grayView);
		grayView.setBackgroundColor(Color.argb(255, 239, 239, 239));
		
		totalText = new TextView(context);
		totalText.setGravity(Gravity.CENTER_VERTICAL);
		baseLayout.addView(totalText);
		totalText.setTextColor(Color.argb(255, 136, 136, 136));
		// Placeholder values until setData is called; both views start at left margin 0 until the
		// pre-draw listener runs.
		totalText.setText(" / 0");

		countText = new TextView(context);
		countText.setGravity(Gravity.CENTER_VERTICAL);
		baseLayout.addView(countText);
		countText.setTextColor(Color.argb(255, 48, 141, 123));
		countText.setText("0");
		
		// Once both texts are measured, center "count / total" horizontally in the bottom bar
		baseLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					public boolean onPreDraw() {
						// Widths are 0 before the first layout pass, and centering on zero widths
						// would misplace the pair, so that pass is skipped. The listener is never
						// removed, so it reruns before each draw and picks up new widths after
						// setData changes the text.
						if (countText.getWidth() > 0 && totalText.getWidth() > 0) {
							int cW = countText.getWidth();
							int tW = totalText.getWidth();
							RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams)countText.getLayoutParams();
							// Example with mW=1080, cW=60 and tW=100: count's left edge is
							// 540-80=460, and total's left edge at 460+60=520 follows directly
							// after it.
							rrl.setMargins(mW / 2 - (cW + tW) / 2, mH - (int) (141F * ratioX), 0, 0);
							countText.setLayoutParams(rrl);
							
							RelativeLayout.LayoutParams rrl1 = (RelativeLayout.LayoutParams)totalText.getLayoutParams();
							rrl1.setMargins(mW / 2 - (cW + tW) / 2 + cW, mH - (int) (141F * ratioX), 0, 0);
							totalText.setLayoutParams(rrl1);
						}
						// Returning true lets the current draw go ahead even when the margins were
						// just changed.
						return true;
					}
					
				});
	}

	int mode = 1;
	/**
	 * A no-op when the mode is unchanged. Otherwise it clears both highlights and then highlights
	 * qrSearch for 1 or speedQrSearch for 2. Any other value leaves both unfocused, and the search
	 * cell's color is never changed here.
	 */
	public synchronized void switchMode(int mode) {
		if (this.mode != mode) {
			qrSearch.setBackgroundColor(unfocusColor);
			speedQrSearch.setBackgroundColor(unfocusColor);

			this.mode = mode;
			if (mode == 1) {
				qrSearch.setBackgroundColor(focusColor);
			}
			else if (mode == 2) {
				speedQrSearch.setBackgroundColor(focusColor);
			}
		}
		
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * total is shown with the " / " separator; register is the count shown before it.
	 */
	public void setData(int total, int register) {
		totalText.setText(" / " + total);
		countText.setText("" + register);
	}
	int mW, mH;
	public void measure(RelativeLayout baseLayout, int mW, int mH) {
		super.measure(baseLayout, mW, mH);
		// Stored for the pre-draw listener, which reads mW and mH to center the count text; before
		// measure runs both are 0.
		this.mW = mW;
		this.mH = mH;
		
		RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		surfaceView.setLayoutParams(rrl);
		viewfinderView.setLayoutParams(rrl);
		
		// Three pixels taller than the buttons, which start 3 px below the navigation bar, so the
		// white background shows as a 3 px border above them.
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(219F * ratioX + 3F));
		rrl.setMargins(0, navigationBarHeight, 0, 0);
		whiteBack.setLayoutParams(rrl);
		
		// Each button takes a third of the width minus two 3 px gaps. For mW=1080 each is 358
		// wide, at x=0, 361 and 722, so the last one ends exactly at 1080.
		rrl = new RelativeLayout.LayoutParams((mW - 6) / 3, (int)(219F * ratioX));
		rrl.setMargins(0, navigationBarHeight + 3, 0, 0);
		qrSearch.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((mW - 6) / 3, (int)(219F * ratioX));
		rrl.setMargins((mW - 6) / 3 + 3, navigationBarHeight + 3, 0, 0);
		speedQrSearch.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((mW - 6) / 3, (int)(219F * ratioX));
		rrl.setMargins((mW - 6) * 2 / 3 + 6, navigationBarHeight + 3, 0, 0);
		search.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((int)(102F * ratioX), (int)(102F * ratioX));
		// Sits 45 design units below the bottom of the button strip and 54 units from the left
		// edge.
		rrl.setMargins((int)(54F * ratioX), navigationBarHeight + 3 + (int)(219F * ratioX) + (int)(45F * ratioX), 0, 0);
		flashButton.setLayoutParams(rrl);
		
		
		rrl = new RelativeLayout.LayoutParams((int)(87F * ratioX), (int)(87F * ratioX));
		// The corners frame a square 609 units wide, centered horizontally and centered vertically
		// in the area between the button strip and the bottom of the layout. Example with ratioX=1
		// and mW=1080: the left corners sit at x=540-304=236, and the right ones at
		// 540+304-87=757, so their outer edges line up with the square.
		rrl.setMargins(mW / 2 - (int)(609F * ratioX) / 2, navigationBarHeight + 3 + (int)(219F * ratioX) + (mH - (navigationBarHeight + 3 + (int)(219F * ratioX))) / 2 - (int)(609F * ratioX) / 2, 0, 0);
		leftTop.setLayoutParams(rrl);

		rrl = new RelativeLayout.LayoutParams((int)(87F * ratioX), (int)(87F * ratioX));
		rrl.setMargins(mW / 2 + (int)(609F * ratioX) / 2 - (int)(87F * ratioX), navigationBarHeight + 3 + (int)(219F * ratioX) + (mH - (navigationBarHeight + 3 + (int)(219F * ratioX))) / 2 - (int)(609F * ratioX) / 2, 0, 0);
		rightTop.setLayoutParams(rrl);

		rrl = new RelativeLayout.LayoutParams((int)(87F * ratioX), (int)(87F * ratioX));
		rrl.setMargins(mW / 2 - (int)(609F * ratioX) / 2, navigationBarHeight + 3 + (int)(219F * ratioX) + (mH - (navigationBarHeight + 3 + (int)(219F * ratioX))) / 2 + (int)(609F * ratioX) / 2 - (int)(87F * ratioX), 0, 0);
		leftBottom.setLayoutParams(rrl);

		rrl = new RelativeLayout.LayoutParams((int)(87F * ratioX), (int)(87F * ratioX));
		rrl.setMargins(mW / 2 + (int)(609F * ratioX) / 2 - (int)(87F * ratioX), navigationBarHeight + 3 + (int)(219F * ratioX) + (mH - (navigationBarHeight + 3 + (int)(219F * ratioX))) / 2 + (int)(609F * ratioX) / 2 - (int)(87F * ratioX), 0, 0);
		rightBottom.setLayoutParams(rrl);
		
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (141F * ratioX));
		rrl.setMargins(0, mH - (int) (141F * ratioX), 0, 0);
		grayView.setLayoutParams(rrl);
		
		// WRAP_CONTENT width lets the measured text width drive the centering done in the pre-draw
		// listener; only the top margin set here is kept.
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (141F * ratioX));
		rrl.setMargins(0, mH - (int) (141F * ratioX), 0, 0);
		countText.setLayoutParams(rrl);
		
		// Size is given in raw pixels, so it scales with ratioX like the other dimensions.
		countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (90F * ratioX));
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (141F * ratioX));
		rrl.setMargins(0, mH - (int) (141F * ratioX), 0, 0);
		totalText.setLayoutParams(rrl);
		
		totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (90F * ratioX));
	}

	public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas) {
		super.onDispatchDraw(baseLayout, canvas);
	}
}
