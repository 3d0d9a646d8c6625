/*
 * Lays out a detail screen under the inherited navigation bar. The bar gets a back icon, an edit
 * icon and a transparent touch area. Below it sit a green header band with two stacked white
 * texts, a ListView backed by SearchDetailAdapter, and a gray bottom bar holding an image button
 * with its label. initUpper adds views to navigationBar, and init adds the body views to
 * baseLayout; both must run before measure, which places everything from mW, mH and ratioX. A
 * pre-draw listener then centers the two header texts once their heights are known.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.adapter.SearchDetailAdapter;

public class SearchDetailLayout extends NavigationBarLayout {
	int leaveH, mW;
	public View contentClick;
	private ImageView contentImage;
	
	private View selectBackView;
	public TextView selectText;
	public TextView eventText;
	public ListView listView;
	public SearchDetailAdapter adapter;
	
	private View grayBackView;
	public View buttonClick;
	public ImageView buttonView;
	public TextView buttonText;
	
	public void initUpper(RelativeLayout baseLayout) {
		super.initUpper(baseLayout);
		this.title.setText(R.string.arrived_data);
		this.menuImage.setImageResource(R.mipmap.nav_ico_back);
		
		Context context = baseLayout.getContext();
		
		contentImage = new ImageView(context);
		contentImage.setScaleType(ScaleType.FIT_CENTER);
		navigationBar.addView(contentImage);
		contentImage.setImageResource(R.mipmap.nav_ico_edit);
		
		// Transparent view placed over the edit icon but taller than it, so it covers the icon
		// plus the space above it.
		contentClick = new View(context);
		navigationBar.addView(contentClick);
	}
	
	public void init(RelativeLayout baseLayout) {
		super.init(baseLayout);
		Context context = baseLayout.getContext();
		
		selectBackView = new View(context);
		baseLayout.addView(selectBackView);
		selectBackView.setBackgroundColor(Color.argb(255, 110, 195, 172));

		grayBackView = new View(context);
		baseLayout.addView(grayBackView);
		grayBackView.setBackgroundColor(Color.argb(255, 239, 239, 239));
		
		selectText = new TextView(context);
		selectText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		selectText.setTextColor(Color.WHITE);
		selectText.getPaint().setFakeBoldText(true);
		selectText.setText("");
		baseLayout.addView(selectText);
		
		eventText = new TextView(context);
		eventText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		eventText.setTextColor(Color.WHITE);
		eventText.getPaint().setFakeBoldText(true);
		eventText.setText("");
		baseLayout.addView(eventText);
		
		listView = new ListView(context);
		listView.setDividerHeight(5);
		baseLayout.addView(listView);
		
		adapter = new SearchDetailAdapter(context);
		listView.setAdapter(adapter);
		
		buttonView = new ImageView(context);
		baseLayout.addView(buttonView);
		buttonView.setImageResource(R.mipmap.btn_deepgreen);
		buttonView.setScaleType(ScaleType.FIT_XY);
		
		buttonText = new TextView(context);
		buttonText.setGravity(Gravity.CENTER);
		buttonText.setTextColor(Color.WHITE);
		buttonText.getPaint().setFakeBoldText(true);
		buttonText.setText(R.string.register_checkin);
		baseLayout.addView(buttonText);
		
		buttonClick = new View(context);
		// Added last, so it lies above both the image and the label in the same rectangle.
		baseLayout.addView(buttonClick);
		
		// Once both texts are measured, stack them vertically centered in the green header band
		baseLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					public boolean onPreDraw() {
						// Heights are 0 before layout; waiting for both avoids stacking on zero
						// sizes.
						if (eventText.getHeight() > 0 && selectText.getHeight() > 0) {
							int eventH = eventText.getHeight();
							int selectH = selectText.getHeight();
							
							RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams)selectText.getLayoutParams();
							// Example with ratioX=1, navigationBarHeight=200, selectH=70 and
							// eventH=60: selectText's top is 200+109-65=244. eventText's top is
							// 200+3+109-65+70=317, directly below it with the 3-unit offset the
							// band also uses.
							rrl.setMargins(0, navigationBarHeight + (int)(219F * ratioX) / 2 - (eventH + selectH) / 2, 0, 0);
							selectText.setLayoutParams(rrl);
							
							RelativeLayout.LayoutParams rrl1 = (RelativeLayout.LayoutParams)eventText.getLayoutParams();
							rrl1.setMargins(0, navigationBarHeight + (int)(3 * ratioX) + (int)(219F * ratioX) / 2 - (eventH + selectH) / 2 + selectH, 0, 0);
							eventText.setLayoutParams(rrl1);
						}
						return true;
					}
					
				});
	}
	

	public void measure(RelativeLayout baseLayout, int mW, int mH) {
		super.measure(baseLayout, mW, mH);
		
		RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(219F * ratioX));
		rrl.setMargins(0, navigationBarHeight + (int)(3 * ratioX), 0, 0);
		selectBackView.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rrl.setMargins(0, 0, 0, 0);
		selectText.setLayoutParams(rrl);
		// Bottom padding on selectText and top padding on eventText keep a gap between the two
		// lines.
		selectText.setPadding(0, 0, 0, (int)(10F * ratioX));
		selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(51F * ratioX));
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rrl.setMargins(0, 0, 0, 0);
		eventText.setLayoutParams(rrl);
		eventText.setPadding(0, (int)(10F * ratioX), 0, 0);
		eventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(48F * ratioX));
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(228F * ratioX));
		// Bottom bar 228 units tall, pinned to the bottom by its top margin.
		rrl.setMargins(0, mH - (int)(228F * ratioX), 0, 0);
		grayBackView.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((int)(993F * ratioX), (int)(150F * ratioX));
		// One params object is shared by the image, the label and the touch view, so all three get
		// an identical rectangle. It is 993×150 units, centered horizontally and vertically in the
		// bar, with its top at mH-189 units.
		rrl.setMargins(mW / 2 - (int)(993F * ratioX) / 2, mH - (int)(228F * ratioX) + (int)(228F * ratioX) / 2 - (int)(150F * ratioX) / 2, 0, 0);
		
		buttonView.setLayoutParams(rrl);
		buttonText.setLayoutParams(rrl);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(57F * ratioX));
		
		buttonClick.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((int)(96F * ratioX), (int)(84F * ratioX));
		// Both edit views share this left edge, which leaves room for two 96-unit icons and two
		// 63-unit gaps at the right. For mW=1080 and ratioX=1 it is 1080-318=762.
		rrl.setMargins(mW - ((int)(63F * ratioX) * 2 + (int)(96F * ratioX) * 2), navigationBarHeight - (int)(84F * ratioX) - (int)(42F * ratioX), 0, 0);
		contentImage.setLayoutParams(rrl);
		
		rrl = new RelativeLayout.LayoutParams((int)(96F * ratioX), (int)(84F * ratioX + 84F * ratioX));
		// The touch area is 168 units tall and ends at the bottom of the navigation bar, while the
		// icon spans from 126 to 42 units above that bottom.
		rrl.setMargins(mW - ((int)(63F * ratioX) * 2 + (int)(96F * ratioX) * 2), navigationBarHeight - (int)(84F * ratioX) - (int)(84F * ratioX), 0, 0);
		contentClick.setLayoutParams(rrl);
		
		
		rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT with a top margin past the header band and a bottom margin of the bar
		// height confines the list to the space between them.
		rrl.setMargins(0, navigationBarHeight + (int)(3 * ratioX) + (int)(219F * ratioX), 0, (int)(228F * ratioX));
		listView.setLayoutParams(rrl);
		
		adapter.setRatioX(ratioX);
		this.mW = mW;
		// Height left for the list: the full height minus the navigation bar, the 3-unit gap, the
		// header band and the bottom bar.
		leaveH = mH - navigationBarHeight - (int)(3 * ratioX) - (int)(228F * ratioX) - (int)(219F * ratioX);
	}

	public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas) {
		super.onDispatchDraw(baseLayout, canvas);
	}
}
