/*
 * Builds a picker dialog in code: a title, a ListView fed by ListViewDialogAdapter, and cancel and
 * OK labels in a bottom strip. These sit over a rounded teal background with a white strip and two
 * white lines that mark a selection band. onMeasure calls measure() whenever the measured size
 * changes, and measure() scales every child's layout params and all drawing geometry by ratioX =
 * width/798. While the list scrolls, the listener stores the scroll offset in scrollY and resizes
 * and fades each row by its distance from the band. When scrolling stops, it snaps the list and
 * stores the snapped position in selectNow.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.adapter.ListViewDialogAdapter;

public class ListViewDialog extends RelativeLayout {
	public ListViewDialogAdapter adapter;
	public TextView leftText;
	public TextView rightText;
	public TextView title;
	public ListView listView;
	public Paint paint;
	int mW,mH;
	/**
	 * Pixels per design unit (width/798), set in measure() and also handed to the adapter so the
	 * rows scale the same way.
	 */
	float ratioX;
	/**
	 * Pixel scroll offset of the list from getListScrollY. It is refreshed on every onScroll and
	 * read by getSelectItem, so it holds the last offset seen when scrolling stops.
	 */
	float scrollY;
	private Paint whitePaint;
	private RectF whiteRectF;
	private RectF rectf;
	private Rect whiteRect;
	private int corner;
	private int contentH;
	private int contentW;
	private View backView;
	/**
	 * List position last passed to setSelection when scrolling went idle; 0 until the first snap.
	 */
	private int selectNow=0;
	public Paint linePaint;
	/**
	 * End points of the two band lines, computed in measure() and drawn in dispatchDraw; both
	 * lines share the same x range.
	 */
	public int lineX1;
	public int lineX2;
	public int lineY1;
	public int lineY2;
	
	public ListViewDialog(Context context) {
		super(context);
		init();
	}
	
	public int getSelectNow() {
		return selectNow;
	}

	public synchronized void setSelectNow(int selectNow) {
		this.selectNow = selectNow;
	}

	private void init() {
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.WHITE);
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
		
		title=new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.getPaint().setFakeBoldText(true);
		addView(title);
		title.setText(R.string.event_select);
		
		listView=new ListView(context);
		addView(listView);
		listView.setDividerHeight(0);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		adapter=new ListViewDialogAdapter(context);
		listView.setAdapter(adapter);
		leftText=new TextView(context);
		leftText.setGravity(Gravity.CENTER);
		leftText.setTextColor(Color.argb(255, 253, 160, 55));
		leftText.getPaint().setFakeBoldText(true);
		addView(leftText);
		leftText.setText(R.string.cancel);
		rightText=new TextView(context);
		rightText.setGravity(Gravity.CENTER);
		rightText.setTextColor(Color.argb(255, 62, 188, 210));
		rightText.getPaint().setFakeBoldText(true);
		addView(rightText);
		rightText.setText(R.string.ok);
		backView=new View(context);
		addView(backView);
		
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// snap the list so the selected item sits between the lines
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					int firstPosition=listView.getFirstVisiblePosition();
					int selectItem=getSelectItem(firstPosition);
					// When a row exists, getSelectItem returns at least firstPosition+1, so this
					// is the position to put at the top. With no rows it returns 0, and the clamp
					// keeps the position at 0 instead of -1.
					selectNow=Math.max(0, ( selectItem-1));
					listView.setSelection(selectNow);
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Updated before getSelectItem runs, because that method reads this field.
				scrollY=getListScrollY();
				getSelectItem(firstVisibleItem);
				for(int i=0; i<listView.getChildCount(); i++){
					TextView t=(TextView) listView.getChildAt(i);
					// The first child's height is used as the row height for every row.
					View viewOnZero=listView.getChildAt(0);
					if(t!=null&&viewOnZero!=null){
						int cellH=viewOnZero.getHeight();
						// Rows must be TextViews carrying an Integer tag; the casts and the
						// unboxing throw otherwise.
						int position=(Integer) t.getTag();
						int top=t.getTop();
						float nowScroll=top;
						
						// shrink and fade items the farther they are from the center row
						float diff=Math.abs(nowScroll-(cellH*2));
						// textRatio is the distance from the center-row top (2*cellH) divided by
						// 3*cellH. Example with cellH 100 and top 50: diff 150, ratio 0.5, size
						// 22-5=17, alpha (int)127.5=127. A row with top 200 gets ratio 0, size 22
						// and full alpha.
						float heightRange=cellH*2*1.5f;
						float textRatio=(diff)/(heightRange);
						int size=22-(int)Math.max(0, 10*textRatio);
						t.setTextSize(TypedValue.COMPLEX_UNIT_PX,size*3*ratioX);
						t.setTextColor(Color.argb((int)(255*(1-textRatio)), 255, 255, 255));
					}
				}
			}
		});
	}
	
	public int getListScrollY(){
		int scrollY=0;
		View c=listView.getChildAt(0);
		if(c!=null){
			int firstPosition=listView.getFirstVisiblePosition();
			int top=c.getTop();
			// Assumes every row has the first child's height. Example: height 100, first visible
			// position 3, top -40 gives 3*100+40 = 340.
			scrollY=-top+c.getHeight()*firstPosition;
		}
		return scrollY;
	}
	
	/**
	 * Picks a position from how far the first visible row has scrolled off; for uniform rows,
	 * scrollY minus first*cellH equals -top. Example with cellH 100 and first 3: top -60 gives 60
	 * > 50, so 5; top -30 gives 4. Returns 0 when there are no children.
	 */
	public int getSelectItem(int firstVisibleItem){
		int selectItem=0;
		View c=listView.getChildAt(0);
		if(c!=null){
			int cellH=c.getHeight();
			int total=firstVisibleItem*cellH;
			int different=(int) (scrollY-total);
			selectItem=firstVisibleItem+(different>cellH/2?2:1);
		}
		return selectItem;
	}
	
	
	private void measure(){
		// The design width is 798 units; at 1596 px wide, every unit is 2 px.
		ratioX=(mW/798f);
		corner=15;
		linePaint.setStrokeWidth(3);
		adapter.setRatioX(ratioX);
		LayoutParams rrl=new LayoutParams(LayoutParams.MATCH_PARENT, (int)(75*ratioX));
		rrl.setMargins(0, (int)(78*ratioX), 0, 0);
		title.setLayoutParams(rrl);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(54*ratioX));
		int listViewHeight=(int)(525*ratioX);
		// The lines span the middle 80% of the width. At 798 px, (int)638.4/2 = 319, so x runs
		// from 80 to 718.
		lineX1=mW/2-(int)(mW*0.8f)/2;
		lineX2=mW/2+(int)(mW*0.8f)/2;
		// The band lies 210 to 315 units into the list, a 105-unit slice that is one fifth of the
		// list's 525-unit height. With five rows of that height, it frames the third visible row,
		// whose top is the 2*cellH that onScroll measures from.
		lineY1=(int) (78*ratioX)+(int)(75*ratioX)+(int)(210*ratioX);
		lineY2=(int) (78*ratioX)+(int)(75*ratioX)+(int)(315*ratioX);
		rrl=new LayoutParams(LayoutParams.MATCH_PARENT, listViewHeight);
		rrl.setMargins(0, (int)(78*ratioX)+(int)(75*ratioX), 0, 0);
		listView.setLayoutParams(rrl);
		// The two labels split the strip under the list into halves. backView spans the whole
		// strip and, because it was added last, draws above them.
		rrl=new LayoutParams(mW/2, (int)(120*ratioX));
		rrl.setMargins(0, (int)(78*ratioX)+(int)(75*ratioX)+listViewHeight, 0, 0);
		leftText.setLayoutParams(rrl);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(54*ratioX));
		rrl=new LayoutParams(mW/2, (int)(120*ratioX));
		rrl.setMargins(mW/2, (int)(78*ratioX)+(int)(75*ratioX)+listViewHeight, 0, 0);
		rightText.setLayoutParams(rrl);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(54*ratioX));
		rrl=new LayoutParams(LayoutParams.MATCH_PARENT, (int)(120*ratioX));
		rrl.setMargins(0, (int)(78*ratioX)+(int)(75*ratioX)+listViewHeight, 0, 0);
		backView.setLayoutParams(rrl);
		
		// Total content height is 78+75+525+120 = 798 units, the same as the design width.
		int allHeight=(int) (78*ratioX)+(int)(75*ratioX)+listViewHeight+(int)(120*ratioX);
		// The rounded background is inset by corner/2 = 7 px on each side.
		rectf.set(corner/2, corner/2, mW-corner/2,allHeight-corner/2);
		// The white strip covers the bottom 120 units with rounded corners. whiteRect repaints the
		// strip's top corner-high band square, so only the bottom corners look rounded.
		whiteRectF.set(corner/2, allHeight-(int)(120*ratioX), mW-corner/2, allHeight-corner/2);
		whiteRect.set(corner/2, allHeight-(int)(120*ratioX), mW-corner/2, allHeight-(int)(120*ratioX)+corner);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tempW=MeasureSpec.getSize(widthMeasureSpec);
		int tempH=MeasureSpec.getSize(heightMeasureSpec);
		// mW and mH start at 0, so the first nonzero size triggers measure(). It runs before
		// super.onMeasure so the children are measured with the new params in the same pass.
		if(mW!=tempW||mH!=tempH){
			mW=tempW;
			mH=tempH;
			measure();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Backgrounds and lines are painted before super.dispatchDraw, so the children draw over
		// them.
		canvas.drawRoundRect(rectf, corner, corner, paint);
		canvas.drawRoundRect(whiteRectF, corner, corner, whitePaint);
		canvas.drawRect(whiteRect,whitePaint);
		canvas.drawLine(lineX1, lineY1, lineX2, lineY1, linePaint);
		canvas.drawLine(lineX1, lineY2, lineX2, lineY2, linePaint);
		super.dispatchDraw(canvas);
	}
	
	private void measuerText() {
		if(contentW!=0&&contentH!=0){
			int allHeight=(int) (78*ratioX)+(int) (150*ratioX)+(int)(75*ratioX)+contentH+(int)(60*ratioX)+(int)(120*ratioX);
			rectf.set(corner/2, corner/2, mW-corner/2,allHeight-corner/2);
			whiteRectF.set(corner/2, allHeight-backView.getHeight(), mW-corner/2, allHeight-corner/2);
			whiteRect.set(corner/2, allHeight-backView.getHeight(), mW-corner/2, allHeight-backView.getHeight()+corner);
		}
	}
}
