/*
 * Lays out a two-line row. The top half holds an id, a " | " separator and a name side by side,
 * and the bottom half holds a detail line; a check icon sits in a 183-unit column at the right.
 * Every x size scales by ratioX = width/1080, and the line split is mH/2. onMeasure recomputes all
 * of this only when the size changes.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class SearchCell extends RelativeLayout{
	public TextView idText;
	public TextView detailText;
	public TextView nameText;
	public TextView splashText;
	public ImageView imgCheck;
	
	public SearchCell(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		Context context = getContext();
		
		idText = new TextView(context);
		addView(idText);
		idText.setText("");
		idText.setTextColor(Color.argb(255, 63, 156, 134));
		idText.getPaint().setFakeBoldText(true);
		idText.setGravity(Gravity.BOTTOM);
		
		nameText = new TextView(context);
		addView(nameText);
		nameText.setText("");
		nameText.setTextColor(Color.argb(255, 100, 100, 100));
		nameText.getPaint().setFakeBoldText(true);
		nameText.setGravity(Gravity.BOTTOM);
		
		splashText = new TextView(context);
		addView(splashText);
		splashText.setText(" | ");
		splashText.setTextColor(Color.argb(255, 151, 151, 151));
		splashText.getPaint().setFakeBoldText(true);
		splashText.setGravity(Gravity.BOTTOM);
		
		detailText = new TextView(context);
		addView(detailText);
		detailText.setText("");
		detailText.setTextColor(Color.argb(255, 155, 155, 155));
		detailText.getPaint().setFakeBoldText(true);
		detailText.setGravity(Gravity.TOP);
		
		imgCheck = new ImageView(context);
		imgCheck.setScaleType(ScaleType.FIT_CENTER);
		addView(imgCheck);
		imgCheck.setImageResource(R.mipmap.ico_ckeckin);
	}
	
	int mW,mH;
	private void measure(){
		float ratioX=(mW/1080f);
		// At 1080 px the id spans 60–327, the separator 287–317 and the name 317–846.5; the
		// offsets are built from the same unit widths.
		LayoutParams rrl=new LayoutParams((int)(267*ratioX), mH/2);
		rrl.setMargins((int)(60*ratioX), 0, 0, 0);
		idText.setLayoutParams(rrl);
		idText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(57*ratioX));
		idText.setPadding(0, 0, 0, (int) (5*ratioX));
		
		rrl=new LayoutParams((int)(30*ratioX), mH/2);
		rrl.setMargins((int)(20*ratioX)+(int)(267*ratioX), 0, 0, 0);
		splashText.setLayoutParams(rrl);
		splashText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(45*ratioX));
		// The separator uses 15 units of bottom padding against the 5 used by id and name, so its
		// smaller glyph sits 10 units higher within the same bottom-gravity box.
		splashText.setPadding(0, 0, (int) (10*ratioX), (int) (5*ratioX)+(int)(10*ratioX));
		
		rrl=new LayoutParams((int)(529.5f*ratioX), mH/2);
		rrl.setMargins((int)(20*ratioX)+(int)(30*ratioX)+(int)(267*ratioX), 0, 0, 0);
		nameText.setLayoutParams(rrl);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(57*ratioX));
		nameText.setPadding(0, 0, 0, (int) (5*ratioX));
		
		// The detail width leaves out the last 183 units, which belong to the icon column; the
		// mH/2 top margin puts it on the lower line.
		rrl=new LayoutParams(mW-(int)(183*ratioX), mH/2);
		rrl.setMargins((int)(60*ratioX), mH/2, 0, 0);
		detailText.setLayoutParams(rrl);
		detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(45*ratioX));
		detailText.setPadding(0, (int) (5*ratioX), 0, 0);
		
		rrl=new LayoutParams((int)(84f*ratioX), mH);
		// Centers an 84-unit icon within the last 183 units: at 1080 px, 897+91-42 = 946, so the
		// icon spans 946–1030.
		rrl.setMargins(mW-(int)(183*ratioX)+(int)(183*ratioX)/2-(int)(84f*ratioX)/2, 0, 0, 0);
		imgCheck.setLayoutParams(rrl);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tempW=MeasureSpec.getSize(widthMeasureSpec);
		int tempH=MeasureSpec.getSize(heightMeasureSpec);
		// mW and mH start at 0, so the first nonzero size triggers measure(). It runs before
		// super.onMeasure so the children are measured with the new params.
		if(mW!=tempW||mH!=tempH){
			mW=tempW;
			mH=tempH;
			measure();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
