/*
 * Lays out an icon above a caption. When the measured size changes, onMeasure positions both by
 * fractions of the height and sizes the text by the width, before RelativeLayout measures the
 * children with those params.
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

public class SearchButtonCell extends RelativeLayout{
	public ImageView image;
	public TextView text;
	int mW,mH;
	
	public SearchButtonCell(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		Context context=getContext();
		image=new ImageView(context);
		addView(image);
		image.setScaleType(ScaleType.FIT_CENTER);
		
		text=new TextView(context);
		addView(text);
		text.setGravity(Gravity.TOP|Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.getPaint().setFakeBoldText(true);
	}
	
	private void measure(){
		float ratioX=(mW/354f);
		
		// The image and the text are each a third of the height; the image starts 17.2% down, and
		// the text follows after a 6% gap. Example mH 300: image top 51, text top (int)169.6 =
		// 169.
		LayoutParams rrl=new LayoutParams(LayoutParams.MATCH_PARENT, mH/3);
		rrl.setMargins(0, (int)(mH*0.172f), 0, 0);
		image.setLayoutParams(rrl);
		
		rrl=new LayoutParams(LayoutParams.MATCH_PARENT, mH/3);
		rrl.setMargins(0, (int)(mH*0.172f+mH/3+mH*0.06f), 0, 0);
		text.setLayoutParams(rrl);
		// The text size scales with the width over a 354-unit design: at 354 px wide it is 57 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(57*ratioX));
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tempW=MeasureSpec.getSize(widthMeasureSpec);
		int tempH=MeasureSpec.getSize(heightMeasureSpec);
		if(mW!=tempW||mH!=tempH){
			mW=tempW;
			mH=tempH;
			measure();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
