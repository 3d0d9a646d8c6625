/*
 * Builds a one-button notice dialog: an info icon, a wrapping title, and an OK label, over a
 * rounded colored background with a white bottom strip. onMeasure places the children, scaled by
 * ratioX = width/798, whenever the size changes. Because the title's height depends on its text, a
 * pre-draw listener waits until the title has a real size. It then calls measuerText, which
 * computes the full dialog height, moves the OK label and backView below the title, and resizes
 * this view's own layout params, after which the listener removes itself. setRoundBackColor
 * recolors only the rounded background.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;

public class OneButtonDialogView extends RelativeLayout{
	public TextView rightText;
	public Paint paint;
	int mW,mH;
	float ratioX;
	private Paint whitePaint;
	private RectF whiteRectF;
	private RectF rectf;
	private Rect whiteRect;
	private int corner;
	/**
	 * The title's laid-out width and height, captured by the pre-draw listener; measuerText does
	 * nothing while either is 0.
	 */
	private int contentH;
	private int contentW;
	private View backView;
	public TextView title;
	public ImageView image;
	public TextView content;
	
	public OneButtonDialogView(Context context) {
		super(context);
		init();
	}
	
	public void setRoundBackColor(int color){
		paint.setColor(color);
		// invalidate makes the next frame draw the new color; the white strip keeps whitePaint.
		invalidate();
	}
	
	private void init() {
		rectf=new RectF();
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(255, 110,195, 172));
		paint.setStyle(Style.FILL);
		whiteRectF=new RectF();
		whitePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Style.FILL);
		whiteRect=new Rect();
		Context context=getContext();
		
		image=new ImageView(context);
		addView(image);
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setImageResource(R.mipmap.popup_ico_info);
		
		title=new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.getPaint().setFakeBoldText(true);
		addView(title);
		title.setText(R.string.announce);
		
		content=new TextView(context);
		content.setTextColor(Color.WHITE);
		content.setText("");
		
		rightText=new TextView(context);
		rightText.setGravity(Gravity.CENTER);
		rightText.setTextColor(Color.argb(255, 62, 188, 210));
		rightText.getPaint().setFakeBoldText(true);
		addView(rightText);
		rightText.setText(R.string.ok);
		backView=new View(context);
		addView(backView);
		
		// once the title has been laid out, size the dialog to fit it
		getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Both values are 0 before the first layout pass. In that case the listener stays
				// registered and retries on the next pre-draw.
				contentW=title.getWidth();
				contentH=title.getHeight();
				if(contentW>0&&contentH>0){
					measuerText();
					// Removed only after a successful resize, so the height calculation runs once.
					getViewTreeObserver().removeOnPreDrawListener(this);
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}
	
	private void measure(){
		ratioX=(mW/798f);
		corner=15;
		LayoutParams rrl=new LayoutParams((int)(150*ratioX), (int)(150*ratioX));
		// The icon is 150 units square and centered: at 798 px wide its left edge is 399-75 = 324.
		rrl.setMargins(mW/2-(int)(150*ratioX/2), (int) (78*ratioX), 0, 0);
		image.setLayoutParams(rrl);
		
		rrl=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title starts at 78+150+60 = 288 units with WRAP_CONTENT height. That is why the
		// dialog's final height is worked out only after layout.
		rrl.setMargins(0, (int) (78*ratioX)+(int) (150*ratioX)+(int)(60*ratioX), 0, 0);
		title.setLayoutParams(rrl);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(54*ratioX));
		title.setPadding((int)(60*ratioX), 0, (int)(60*ratioX), 0);
		
		rrl=new LayoutParams(mW, (int)(120f*ratioX));
		// These first positions for rightText and backView are provisional; measuerText later
		// moves both with setY.
		rrl.setMargins(0, (int)(78*ratioX)+(int) (150*ratioX), 0, 0);
		rightText.setLayoutParams(rrl);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(54*ratioX));
		
		rrl=new LayoutParams(LayoutParams.MATCH_PARENT, (int)(120f*ratioX));
		rrl.setMargins(0, (int) (78*ratioX)+(int) (150*ratioX)+(int)(75*ratioX), 0, 0);
		backView.setLayoutParams(rrl);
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
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawRoundRect(rectf, corner, corner, paint);
		canvas.drawRoundRect(whiteRectF, corner, corner, whitePaint);
		canvas.drawRect(whiteRect,whitePaint);
		super.dispatchDraw(canvas);
	}
	
	private void measuerText() {
		if(contentW!=0&&contentH!=0){
			// Example with ratioX 1 and a title 100 px tall: 78+150+75+100+60+120 = 583.
			int allHeight=(int) (78*ratioX)+(int) (150*ratioX)+(int)(75*ratioX)+contentH+(int)(60*ratioX)+(int)(120*ratioX);
			rectf.set(corner/2, corner/2, mW-corner/2,allHeight-corner/2);
			// backView's laid-out height, (int)(120*ratioX), serves as the strip height.
			whiteRectF.set(corner/2, allHeight-backView.getHeight(), mW-corner/2, allHeight-corner/2);
			whiteRect.set(corner/2, allHeight-backView.getHeight(), mW-corner/2, allHeight-backView.getHeight()+corner);
			// The strip top, 463 in the example above: the bottom 120 units of allHeight.
			int top=(int) (78*ratioX)+(int) (150*ratioX)+(int)(75*ratioX)+(int)(60*ratioX)+contentH;
			// setY sets the view's translation so it draws at this y; its layout params stay as
			// they are.
			backView.setY(top);
			rightText.setY(top);
			// Relies on this view having layout params from its parent, which it has once it is
			// attached and being drawn.
			ViewGroup.LayoutParams rrl=getLayoutParams();
			rrl.height=allHeight;
			setLayoutParams(rrl);
			
			// Schedules a redraw so the enlarged rectangles are painted.
			postInvalidate();
		}
	}
}
