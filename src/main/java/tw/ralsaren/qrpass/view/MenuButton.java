/*
 * Holds a FIT_CENTER ImageView and a centered, bold white TextView as public fields. No layout
 * params or content are set here, so both children keep RelativeLayout's default placement until
 * the holding code sets them.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MenuButton  extends RelativeLayout{
	public ImageView image;
	public TextView text;
	public MenuButton(Context context) {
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
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.getPaint().setFakeBoldText(true);
	}

}
