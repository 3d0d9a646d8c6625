/*
 * Provides a colored top bar for screens built on a RelativeLayout. initUpper creates the bar with
 * a bold title, an offline icon on the right, a menu icon on the left, a transparent tap view for
 * each icon, and a thin shadow strip below the bar. measure sizes and places all of these from the
 * screen width. Subclasses add their own content in init and use navigationBarHeight and ratioX
 * after calling this measure, which needs the views that initUpper created.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.view.NavigationBar;

public class NavigationBarLayout implements BaseLayout.BaseRelativeLayout
{
    protected NavigationBar navigationBar;
    private View shadow;
    public TextView title;
    public ImageView offlineImage;
    public ImageView menuImage;

    public View offlineImageClick;
    public View menuImageClick;

    /**
     * Bar height in pixels (240 design units), set in measure; subclasses read it to place their
     * content below the bar.
     */
    protected int navigationBarHeight;
    protected float ratioX;
    /**
     * Last measured size; mH is what getRealHeight returns and is zero before measure runs.
     */
    int mW, mH;

    public float getRatioX()
    {
        return ratioX;
    }

    public int getRealHeight()
    {
        return mH;
    }

    @Override
    public void initUpper(RelativeLayout baseLayout)
    {
        Context context = baseLayout.getContext();

        navigationBar = new NavigationBar(context);
        baseLayout.addView(navigationBar);
        navigationBar.setBackgroundColor(Color.argb(255, 110, 195, 172));

        title = new TextView(context);
        navigationBar.addView(title);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        title.setTextColor(Color.WHITE);

        title.getPaint().setFakeBoldText(true);

        offlineImage = new ImageView(context);
        offlineImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationBar.addView(offlineImage);
        offlineImage.setImageResource(R.mipmap.nav_ico_offline);

        // Transparent view over the icon's spot; measure makes it taller than the icon to give a
        // larger tap target.
        offlineImageClick = new View(context);
        navigationBar.addView(offlineImageClick);

        menuImage = new ImageView(context);
        menuImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationBar.addView(menuImage);
        menuImage.setImageResource(R.mipmap.nav_ico_menu);

        menuImageClick = new View(context);
        navigationBar.addView(menuImageClick);

        // Added to the base layout rather than to the bar, so measure can place it just below the
        // bar's bottom edge.
        shadow = new View(context);
        baseLayout.addView(shadow);
        shadow.setBackgroundColor(Color.argb(51, 36, 95, 77));
    }

    @Override
    public void init(RelativeLayout baseLayout)
    {
    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH)
    {
        this.mW = mW;
        this.mH = mH;

        ratioX = (float) mW / 1080;

        navigationBarHeight = (int) (240 * ratioX);
        RelativeLayout.LayoutParams navigationBarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, navigationBarHeight);
        navigationBar.setLayoutParams(navigationBarParam);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        title.setLayoutParams(titleParam);
        // The 42-unit bottom padding matches the gap under the icons, so with bottom gravity the
        // title text ends at the same height as the icons' lower edges.
        title.setPadding(0, 0, 0, (int) (42 * ratioX));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (57 * ratioX));

        RelativeLayout.LayoutParams offlineImageParam = new RelativeLayout.LayoutParams((int) (96 * ratioX), (int) (84 * ratioX));
        // At ratioX 1 the icon is 96 by 84, with its top at 240 - 84 - 42 = 114 and its left at
        // 1080 - 96 - 63 = 921. The menu icon mirrors this at left 63.
        offlineImageParam.setMargins(mW - (int) (96 * ratioX) - (int) (63 * ratioX), navigationBarHeight - (int) (84 * ratioX) - (int) (42 * ratioX), 0, 0);
        offlineImage.setLayoutParams(offlineImageParam);

        RelativeLayout.LayoutParams offlineImageClickParam = new RelativeLayout.LayoutParams((int) (96 * ratioX), (int) (84 * ratioX + 84 * ratioX));
        // The tap view is twice the icon height and starts at 240 - 168 = 72, reaching the bar
        // bottom, so it extends 42 units above and below the icon.
        offlineImageClickParam.setMargins(mW - (int) (96 * ratioX) - (int) (63 * ratioX), navigationBarHeight - (int) (84 * ratioX) - (int) (84 * ratioX), 0, 0);
        offlineImageClick.setLayoutParams(offlineImageClickParam);

        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams((int) (96 * ratioX), (int) (84 * ratioX));
        imageParam.setMargins((int) (63 * ratioX), navigationBarHeight - (int) (84 * ratioX) - (int) (42 * ratioX), 0, 0);
        menuImage.setLayoutParams(imageParam);

        RelativeLayout.LayoutParams imageClickParam = new RelativeLayout.LayoutParams((int) (96 * ratioX), (int) (84 * ratioX + 84 * ratioX));
        imageClickParam.setMargins((int) (63 * ratioX), navigationBarHeight - (int) (84 * ratioX) - (int) (84 * ratioX), 0, 0);
        menuImageClick.setLayoutParams(imageClickParam);

        RelativeLayout.LayoutParams shadowParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (8 * ratioX));
        shadowParam.setMargins(0, navigationBarHeight, 0, 0);
        shadow.setLayoutParams(shadowParam);
    }

    @Override
    public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas)
    {
    }
}
