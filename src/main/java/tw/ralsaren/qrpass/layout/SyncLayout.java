/*
 * Builds the data-sync screen on top of NavigationBarLayout. It shows a green band with the
 * selected event, a count of records waiting to upload with a unit label, and a gray bottom bar
 * holding an upload button. init creates and adds the views. measure gives them scaled sizes and
 * fixed positions, and records the width and the free height between band and bar. A pre-draw
 * listener then moves the text views once they have real measured sizes. Callers fill eventText
 * directly, set the count through setNumber, and reach the button through buttonClick.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import tw.ralsaren.qrpass.R;

public class SyncLayout extends NavigationBarLayout{
    private View selectBackView;
    public TextView selectText;
    public TextView eventText;

    private  TextView buttonText;
    private ImageView buttonView;
    public View buttonClick;

    private View grayBackView;
    private TextView uploadText;
    public TextView numberText;
    public TextView biText;

    /**
     * Vertical space in pixels between the bottom of the green band and the top of the gray bar.
     * It is set by measure and used by the listener to center the upload texts; it stays zero
     * until measure runs.
     */
    int leaveH;
    /**
     * Copy of the width passed to measure, used by the pre-draw listener to center the number and
     * unit pair horizontally.
     */
    int mW;

    @Override
    public void initUpper(final RelativeLayout baseLayout) {
        super.initUpper(baseLayout);

        title.setText(R.string.data_syncronize);
    }

    @Override
    public void init(final RelativeLayout baseLayout) {
        super.init(baseLayout);

        final Context context = baseLayout.getContext();

        selectBackView = new View(context);
        baseLayout.addView(selectBackView);
        selectBackView.setBackgroundColor( Color.argb(255, 110 , 195 , 172));

        grayBackView = new View(context);
        baseLayout.addView(grayBackView);
        grayBackView.setBackgroundColor( Color.argb(255, 239 , 239 , 239));

        selectText = new TextView(context);
        selectText.setGravity(Gravity.CENTER);
        selectText.setTextColor(Color.WHITE);
        selectText.getPaint().setFakeBoldText(true);
        selectText.setText(R.string.now_select_event);
        baseLayout.addView(selectText);

        eventText = new TextView(context);
        eventText.setGravity(Gravity.CENTER);
        eventText.setTextColor(Color.WHITE);
        eventText.getPaint().setFakeBoldText(true);
        eventText.setText("");
        baseLayout.addView(eventText);

        buttonView = new ImageView(context);
        baseLayout.addView(buttonView);
        buttonView.setImageResource(R.mipmap.btn_deepgreen);
        buttonView.setScaleType(ImageView.ScaleType.FIT_XY);

        buttonText = new TextView(context);
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setTextColor(Color.WHITE);
        buttonText.getPaint().setFakeBoldText(true);
        buttonText.setText(R.string.syncronize_upload);
        baseLayout.addView(buttonText);

        // Plain view with no background, later given the same bounds as the button image and text.
        // Added after them, so it sits on top and is offered touches before them.
        buttonClick = new View(context);
        baseLayout.addView(buttonClick);

        uploadText = new TextView(context);
        uploadText.setGravity(Gravity.CENTER);
        uploadText.setTextColor( Color.argb(255, 100 , 100 , 100) );
        uploadText.getPaint().setFakeBoldText(true);
        uploadText.setText(R.string.wait_for_upload_data_about);
        baseLayout.addView(uploadText);

        numberText = new TextView(context);
        numberText.setTextColor( Color.argb(255, 110 , 195 , 172) );
        numberText.getPaint().setFakeBoldText(true);
        numberText.setText("0");
        baseLayout.addView(numberText);
        biText = new TextView(context);

        biText.setTextColor( Color.argb(255, 110 , 195 , 172) );
        biText.getPaint().setFakeBoldText(true);
        biText.setText(R.string.unit);
        baseLayout.addView(biText);

        // Texts are positioned once their measured sizes are known
        baseLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Heights read zero before the first layout pass, so each block waits for real
                // sizes. The listener is never removed, so it recomputes these margins before
                // every frame, including after the texts change.
                if (eventText.getHeight()>0&&selectText.getHeight()>0)
                {
                    int eventH = eventText.getHeight();
                    int selectH = selectText.getHeight();

                    RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams)selectText.getLayoutParams();
                    // Centers the two stacked texts on the band's midpoint; e.g. with ratioX=1,
                    // navigationBarHeight=100, selectH=50, eventH=60: 100+109-55 = 154. This line
                    // omits the 3*ratioX offset that eventText adds.
                    rrl.setMargins(   0 , navigationBarHeight+(int) (ratioX*219 )/2   - (eventH+selectH)/2 , 0 , 0 );
                    selectText.setLayoutParams(rrl);

                    rrl = (RelativeLayout.LayoutParams)eventText.getLayoutParams();
                    // Places eventText directly under selectText; with the same numbers:
                    // 100+3+109-55+50 = 207.
                    rrl.setMargins(   0 , navigationBarHeight+(int) (ratioX*3) + (int) (ratioX*219 )/2  - (eventH+selectH)/2 + selectH, 0 , 0 );
                    eventText.setLayoutParams(rrl);
                }
                if (uploadText.getHeight()>0&&biText.getHeight()>0&&numberText.getHeight()>0)
                {
                    int upW = uploadText.getWidth();
                    int upH = uploadText.getHeight();
                    int biW = biText.getWidth();
                    int biH = biText.getHeight();
                    int numW = numberText.getWidth();
                    int numH = numberText.getHeight();

                    // The upload label and the number are stacked as one block of height upH+numH,
                    // centered in the leaveH gap that starts below the band.
                    RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams)uploadText.getLayoutParams();
                    rrl.setMargins(   0 ,
                            navigationBarHeight+(int) (ratioX*3) +(int) (ratioX*219) + leaveH / 2  - (upH+numH)/2
                            , 0 , 0 );
                    uploadText.setLayoutParams(rrl);


                    rrl = (RelativeLayout.LayoutParams)numberText.getLayoutParams();
                    // The number and unit are centered as one row; e.g. mW=1080, numW=300, biW=60
                    // gives a left margin of 540-180 = 360 for the number.
                    rrl.setMargins(   mW / 2 - (numW + biW )/2 ,
                            navigationBarHeight+(int) (ratioX*3) +(int) (ratioX*219) + leaveH / 2  - (upH+numH)/2
                                    + upH
                            , 0 , 0 );
                    numberText.setLayoutParams(rrl);


                    rrl = (RelativeLayout.LayoutParams)biText.getLayoutParams();
                    // The unit starts right after the number (360+300 = 660 in that example). Its
                    // bottom lines up with the number's bottom raised by 30*ratioX.
                    rrl.setMargins(
                            mW / 2 - (numW + biW )/2  + numW,
                            navigationBarHeight+(int) (ratioX*3) +(int) (ratioX*219) + leaveH / 2  - (upH+numH)/2
                                    + upH + numH
                                    - biH - (int) (ratioX*30)
                            , 0 , 0 );
                    biText.setLayoutParams(rrl);
                }

                // Returning true lets the current frame draw with whatever margins are set now.
                return true;
            }
        });
    }


    /**
     * Formats with thousands grouping from the default locale's symbols, e.g. 1234567 becomes
     * 1,234,567 where a comma is the separator.
     */
    public  void setNumber(int number)
    {
        DecimalFormat dF = new DecimalFormat("#,###");
        String text = dF.format( number );
        numberText.setText( text );
    }


    @Override
    public void measure(RelativeLayout baseLayout, int mW , int mH) {
        super.measure(baseLayout, mW, mH);

        // Green band 219*ratioX tall, starting 3*ratioX below the navigation bar height.
        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((219) * ratioX));
        rrl.setMargins(0, (navigationBarHeight + (int) (ratioX * 3)), 0, 0);
        selectBackView.setLayoutParams(rrl);

        // Top margin starts at zero; the pre-draw listener replaces it once text heights are
        // known, as it does for the other text views set up below.
        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl.setMargins(0,0 ,
                0, 0);
        selectText.setLayoutParams(rrl);
        selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 42));

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl.setMargins(0,0 ,
                0, 0);
        eventText.setLayoutParams(rrl);
        eventText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 54));

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((228) * ratioX));
        // Gray bar 228*ratioX tall pinned to the bottom of the mH height.
        rrl.setMargins(0, mH - (int) (ratioX * 228),
                0, 0);
        grayBackView.setLayoutParams(rrl);

        rrl = new RelativeLayout.LayoutParams((int) (993 * ratioX), (int) (150 * ratioX));
        // Button is 993x150 scaled, centered horizontally and vertically inside the gray bar; e.g.
        // ratioX=1, mW=1080, mH=1920: left 540-496 = 44, top 1920-228+114-75 = 1731.
        rrl.setMargins(mW / 2 - (int) (993 * ratioX) / 2,
                mH - (int) (ratioX * 228) + (int) (ratioX * 228) / 2 - (int) (150 * ratioX) / 2
                , 0, 0);
        // One params instance is shared by buttonView, buttonText and buttonClick, so all three
        // always get identical bounds.
        buttonView.setLayoutParams(rrl);
        buttonText.setLayoutParams(rrl);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));

        buttonClick.setLayoutParams(rrl);

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl.setMargins(0, 0,
                0, 0);
        uploadText.setLayoutParams(rrl);
        uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 54));

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl.setMargins(0, 0,
                0, 0);
        numberText.setLayoutParams(rrl);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 216));

        rrl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrl.setMargins(0, 0,
                0, 0);
        biText.setLayoutParams(rrl);
        biText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));

        this.mW = mW;
        // Height left between band and bar; e.g. mH=1920, navigationBarHeight=150, ratioX=1:
        // 1920-150-3-228-219 = 1320.
        leaveH = mH - navigationBarHeight - (int) (ratioX * 3) - (int) (ratioX * 228)
                - (int) ((219) * ratioX) ;
    }

    @Override
    public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas) {
        super.onDispatchDraw(baseLayout, canvas);

    }



}
