/*
 * Builds an attendance statistics screen on top of NavigationBarLayout: a header line, a ring
 * chart with a title and a percentage inside it, and three stacked rows at the bottom for arrived,
 * not arrived and total, divided by thin gray lines. init creates the views with zero
 * placeholders, and measure sizes them from the screen size and the inherited ratioX. A pre-draw
 * listener registered in init then places the texts inside the ring once their own sizes are
 * known. measure and the listener compute the ring from the same formula, so a change to one has
 * to be repeated in the other. setData fills in the counts and percentages.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.view.StatisticCell;
import tw.ralsaren.qrpass.view.StatisticCircleView;

public class StatisticLayout extends NavigationBarLayout {
    public StatisticCell totalCell;
    public StatisticCell alreadyCell;
    public StatisticCell needCell;
    public TextView selectText;
    public TextView circleTitle;
    public TextView persentTitle;
    public TextView persentContent;
    public TextView personCountTitle;
    private View shadow1;
    private View shadow2;
    private View shadow3;
    private View shadow4;

    /**
     * Ring chart. setPersent receives the rounded arrived percentage and starts at 0.
     */
    StatisticCircleView statisticCircleView;
    private View circleShadow;

    public StatisticLayout() {
        super();
    }

    @Override
    public void initUpper(RelativeLayout baseLayout) {
        super.initUpper(baseLayout);
        title.setText(R.string.arrived_statistic);
    }


    @Override
    public void init(RelativeLayout baseLayout) {
        super.init(baseLayout);
        Context context = baseLayout.getContext();

        selectText = new TextView(context);
        selectText.setGravity(Gravity.CENTER);
        baseLayout.addView(selectText);
        selectText.setTextColor(Color.argb(255, 100, 100, 100));
        selectText.setText(R.string.selected_event);
        selectText.getPaint().setFakeBoldText(true);
        selectText.setSingleLine();
        selectText.setMaxLines(1);

        circleShadow = new View(context);
        baseLayout.addView(circleShadow);
        circleShadow.setBackgroundColor(Color.argb(255, 221, 221, 221));

        circleTitle = new TextView(context);
        circleTitle.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        baseLayout.addView(circleTitle);
        circleTitle.setTextColor(Color.argb(255, 100, 100, 100));
        circleTitle.setText(R.string.people_arrived);
        circleTitle.getPaint().setFakeBoldText(true);

        persentTitle = new TextView(context);
        persentTitle.setGravity(Gravity.CENTER);
        baseLayout.addView(persentTitle);
        persentTitle.setTextColor(Color.argb(255, 48, 141, 123));
        persentTitle.setText("0");
        persentTitle.getPaint().setFakeBoldText(true);

        persentContent = new TextView(context);
        persentContent.setGravity(Gravity.CENTER);
        baseLayout.addView(persentContent);
        persentContent.setTextColor(Color.argb(255, 48, 141, 123));
        persentContent.setText("%");
        persentContent.getPaint().setFakeBoldText(true);

        personCountTitle = new TextView(context);
        personCountTitle.setGravity(Gravity.CENTER);
        personCountTitle.setTextColor(Color.argb(255, 48, 141, 123));
        personCountTitle.setText("0");
        personCountTitle.getPaint().setFakeBoldText(true);



        statisticCircleView = new StatisticCircleView(context);
        baseLayout.addView(statisticCircleView);
        statisticCircleView.setPersent(0);

        alreadyCell = new StatisticCell(context);
        baseLayout.addView(alreadyCell);
        alreadyCell.leftRectImage.setImageResource(R.mipmap.list_1_bar);

        alreadyCell.countText.setTextColor(Color.argb(255, 48, 141, 123));
        alreadyCell.countText.setText(R.string.people_arrived);
        alreadyCell.personCountText.setTextColor(Color.argb(255, 48, 141, 123));
        alreadyCell.personCountText.setText("0 " + alreadyCell.getContext().getString(R.string.person));
        alreadyCell.persentText.setTextColor(Color.argb(255, 48, 141, 123));
        alreadyCell.persentText.setText("0 %");


        needCell = new StatisticCell(context);
        baseLayout.addView(needCell);
        needCell.leftRectImage.setImageResource(R.mipmap.list_2_bar);

        needCell.countText.setTextColor(Color.argb(255, 110, 195, 172));
        needCell.countText.setText(R.string.not_arrive_people);
        needCell.personCountText.setTextColor(Color.argb(255, 110, 195, 172));
        needCell.personCountText.setText("0" + context.getString(R.string.person));
        needCell.persentText.setTextColor(Color.argb(255, 110, 195, 172));
        needCell.persentText.setText("0 %");



        totalCell = new StatisticCell(context);
        baseLayout.addView(totalCell);
        totalCell.leftRectImage.setImageResource(R.mipmap.list_3_bar);

        totalCell.countText.setTextColor(Color.argb(255, 100, 100, 100));
        totalCell.countText.setText(R.string.total_arrived_people);
        totalCell.personCountText.setTextColor(Color.argb(255, 100, 100, 100));
        totalCell.personCountText.setText("0" + context.getString(R.string.person));
        totalCell.persentText.setTextColor(Color.argb(255, 100, 100, 100));
        totalCell.persentText.setText("- -");

        // Four thin gray divider lines. They are added after the three cells, so they draw over
        // the cell edges they sit on.
        shadow1 = new View(context);
        baseLayout.addView(shadow1);
        shadow1.setBackgroundColor(Color.argb(255,221,221,221));
        shadow2 = new View(context);
        baseLayout.addView(shadow2);
        shadow2.setBackgroundColor(Color.argb(255,221,221,221));
        shadow3= new View(context);
        baseLayout.addView(shadow3);
        shadow3.setBackgroundColor(Color.argb(255,221,221,221));
        shadow4 = new View(context);
        baseLayout.addView(shadow4);
        shadow4.setBackgroundColor(Color.argb(255,221,221,221));



        // once the texts are measured, place them inside the circle and hide those that do not fit
        baseLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // All these sizes are 0 before the first layout pass, so nothing is placed until
                // the percentage texts have been measured.
                if (persentTitle.getWidth()>0 &&
                        persentTitle.getHeight()>0 &&
                        persentContent.getHeight()>0) {

                    int mW = baseLayout.getWidth();
                    int mH = baseLayout.getHeight();
                    // Repeats measure's ring geometry, but from the layout's actual size. The
                    // height left over is what remains after the navigation bar, the 240*ratioX
                    // header, the 468*ratioX block of three rows and a 60*ratioX margin. The
                    // smaller of that height and the width less 120*ratioX is the ring's diameter,
                    // and dividing it by √2 gives r, the side of a square that fits inside the
                    // ring.
                    int leaveH = mH - navigationBarHeight - (int)(240*ratioX) - (int)(4*117*ratioX) - (int)(60*ratioX);
                    int tempH = leaveH;
                    int tempX = (int) (mW-120*ratioX);
                    if (tempX>tempH) {
                        tempX = tempH;
                    }
                    // Worked example with mW 1080, mH 1800, a navigation bar of 150 and ratioX 1:
                    // leaveH is 882, tempX is 960 clamped to 882, r is 623, r_2 is 311 and topY is
                    // 150 + 240 + 441 = 831.
                    int r = (int)(tempX/Math.sqrt(2));
                    int r_2 = r/2;
                    int topY = navigationBarHeight + (int)(240*ratioX) + tempH/2;

                    // A title wider than r would stick out of the ring's inner square, so it is
                    // hidden instead.
                    if (circleTitle.getWidth() > r) {
                        circleTitle.setVisibility(View.GONE);
                    }
                    RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams) circleTitle.getLayoutParams();
                    // Centered horizontally. Its top at topY - r_2, together with the height r_2
                    // set in measure, puts its bottom on the ring's center line.
                    rrl.setMargins(mW/2-(circleTitle.getWidth())/2, topY - r_2, 0,0);
                    circleTitle.setLayoutParams(rrl);

                    // The number and the % sign are shown or hidden together, judged by their
                    // combined width.
                    if (persentTitle.getWidth()+persentContent.getWidth() > r) {
                        persentTitle.setVisibility(View.GONE);
                        persentContent.setVisibility(View.GONE);
                    }

                    RelativeLayout.LayoutParams rrl1 = (RelativeLayout.LayoutParams) persentTitle.getLayoutParams();
                    rrl1.setMargins(mW/2-persentTitle.getWidth()/2, topY, 0,0);
                    persentTitle.setLayoutParams(rrl1);

                    RelativeLayout.LayoutParams rrl3 = (RelativeLayout.LayoutParams) persentContent.getLayoutParams();
                    // The % sign starts at the number's right edge, and its bottom lines up with
                    // the number's bottom: top = topY + number height - sign height.
                    rrl3.setMargins(mW/2 + persentTitle.getWidth()/2, topY - persentContent.getHeight() + persentTitle.getHeight(), 0,0);
                    persentContent.setLayoutParams(rrl3);

                }
                // Returning true lets drawing continue. The listener is never removed, so this
                // placement repeats before each frame.
                return true;
            }
        });



    }
    
    /**
     * Percentages use float division and Math.round, so with totalCount 8 and already 1, 12.5
     * rounds to 13. With totalCount 0, already 0 gives NaN, which rounds to 0, while a positive
     * already gives infinity, which rounds to Integer.MAX_VALUE.
     */
    public void setData(int totalCount, int already, int need) {
        int alreadyPersent = Math.round(already*100.0f/totalCount);
        int needPersent = Math.round(need*100.0f/totalCount);

        persentTitle.setText(alreadyPersent + "");
        personCountTitle.setText(already + "");

        statisticCircleView.setPersent(alreadyPersent);

        alreadyCell.personCountText.setText(already + " " + alreadyCell.getContext().getString(R.string.person));
        alreadyCell.persentText.setText(alreadyPersent + " %");

        needCell.personCountText.setText(need + " " + needCell.getContext().getString(R.string.person));
        // The not-arrived share is shown as 100 minus the arrived percentage: 87 in the example
        // above, not the rounded 88. This makes the two shown percentages add up to 100.
        needCell.persentText.setText((100-alreadyPersent) + " %");

        totalCell.personCountText.setText(totalCount + " " + totalCell.getContext().getString(R.string.person));
    }

    @Override
    public void measure(final RelativeLayout baseLayout,int mW, int mH) {
        super.measure(baseLayout, mW, mH);

        // tempH is the height left for the ring and tempX is the width less 120*ratioX. The view
        // gets the full tempX by tempH box, while the ring size selectR is the smaller of the two,
        // matching the pre-draw listener.
        int leaveH = mH - navigationBarHeight - (int)(240*ratioX) - (int)(4*117*ratioX) - (int)(60*ratioX);
        int tempH = leaveH;
        int tempX = (int) (mW-120*ratioX);
        int selectR = tempX;
        if (tempX>tempH) {
            selectR = tempH;
        }
        int r = (int)(selectR/Math.sqrt(2));
        int r_2 = r/2;


        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(tempX, tempH);
        rrl.setMargins(mW/2-tempX/2, navigationBarHeight + (int)(240*ratioX), 0,0);
        statisticCircleView.setLayoutParams(rrl);
        statisticCircleView.setCircleLineW((int)(60*ratioX));

        int topY = navigationBarHeight+ (int)(240*ratioX) + tempH/2;
        // A 6*ratioX gray bar, three quarters of the ring's diameter wide, centered horizontally
        // at the ring's vertical center.
        RelativeLayout.LayoutParams rrl1 = new RelativeLayout.LayoutParams((int)(selectR*0.75f), (int)(6*ratioX));
        rrl1.setMargins(mW/2-(int)(selectR*0.75f)/2, topY, 0, 0);
        circleShadow.setLayoutParams(rrl1);

        // Height r_2, bottom gravity and a 39*ratioX bottom padding keep the title text just above
        // the center line. The listener later sets its left margin from its measured width.
        RelativeLayout.LayoutParams rrl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, r_2);
        rrl2.setMargins(0, topY - r_2, 0,0);
        circleTitle.setLayoutParams(rrl2);
        circleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(48*ratioX));
        circleTitle.setPadding(0,0,0,(int)(39*ratioX));


        // Only text sizes are set here. These two views keep the default wrap-content params from
        // addView, and the pre-draw listener positions them.
        persentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(108*ratioX));
        persentContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(60*ratioX));

        RelativeLayout.LayoutParams rrl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl3.setMargins(0, topY, 0,0);
        personCountTitle.setLayoutParams(rrl3);
        personCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(108*ratioX));



        RelativeLayout.LayoutParams rrl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(240*ratioX));
        rrl4.setMargins(0, navigationBarHeight, 0,0);
        // The header fills the 240*ratioX strip directly under the navigation bar, which the
        // ring's top margin skips.
        selectText.setLayoutParams(rrl4);
        selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(20*3*ratioX));

        //shadow4

        RelativeLayout.LayoutParams rrl15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(5*ratioX));
        // shadow4 is a 5*ratioX line placed 8*ratioX above the bottom edge, inside the total row.
        rrl15.setMargins(0, mH - (int)(8*ratioX), 0,0);
        shadow4.setLayoutParams(rrl15);

        // The rows are each 156*ratioX (4*39) tall and stack up from the bottom: total at mH -
        // 156*ratioX, not arrived at mH - 312*ratioX, and arrived at mH - 468*ratioX. That
        // 468*ratioX is the 4*117*ratioX block that the ring height leaves free.
        RelativeLayout.LayoutParams rrl9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(4*39*ratioX));
        rrl9.setMargins(0, mH-(int)(4*39*ratioX), 0,0);
        totalCell.setLayoutParams(rrl9);

        RelativeLayout.LayoutParams rrl10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(5*ratioX));
        // Each divider line starts 4*ratioX (half of 8*ratioX) above the top of the row below it,
        // so it overlaps the boundary between two rows.
        rrl10.setMargins(0, mH - (int)(4*39*ratioX)-(int)(8*ratioX/2), 0,0);
        shadow3.setLayoutParams(rrl10);

        RelativeLayout.LayoutParams rrl7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(4*39*ratioX));
        rrl7.setMargins(0, mH-(int)(312*ratioX), 0,0);
        needCell.setLayoutParams(rrl7);

        RelativeLayout.LayoutParams rrl8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(5*ratioX));
        rrl8.setMargins(0, mH - (int)(312*ratioX)-(int)(8*ratioX/2), 0,0);
        shadow2.setLayoutParams(rrl8);

        RelativeLayout.LayoutParams rrl5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(4*39*ratioX));
        rrl5.setMargins(0, mH-(int)(4*117*ratioX), 0,0);
        alreadyCell.setLayoutParams(rrl5);

        RelativeLayout.LayoutParams rrl6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(5*ratioX));
        rrl6.setMargins(0, mH - (int)(4*117*ratioX)-(int)(8*ratioX/2), 0,0);
        shadow1.setLayoutParams(rrl6);



    }


}
