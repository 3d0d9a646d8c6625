/*
 * Builds a home menu under the navigation bar that NavigationBarLayout provides. initUpper sets
 * the bar title and hides the bar's menu icon. init adds six MenuButton tiles, each with an icon,
 * a label and a background color. measure arranges the tiles as a two-column, three-row grid
 * filling the space below the bar. measure calls the parent first because the grid uses
 * navigationBarHeight and ratioX, which the parent sets there, and it needs the tiles that init
 * created.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.view.MenuButton;

public class MenuHomeLayout extends NavigationBarLayout
{
    public MenuButton signBtn;
    public MenuButton statisticBtn;
    public MenuButton selectBtn;
    public MenuButton syncBtn;
    public MenuButton reportBtn;
    public MenuButton logoutBtn;

    @Override
    public void initUpper(RelativeLayout baseLayout)
    {
        super.initUpper(baseLayout);
        
        title.setText(R.string.usable_list);
        // Both the icon and its transparent tap area are hidden. Hiding only the icon would leave
        // an invisible touch target in the same spot, while GONE views receive no touches.
        menuImageClick.setVisibility(View.GONE);
        menuImage.setVisibility(View.GONE);
    }

    @Override
    public void init(RelativeLayout baseLayout)
    {
        super.init(baseLayout);

        Context context = baseLayout.getContext();

        // The base color matches the statistic tile. Tile colors step from lighter to darker, in
        // every channel, in the order the tiles are added.
        baseLayout.setBackgroundColor(Color.argb(255, 94, 179, 156));

        signBtn = new MenuButton(context);
        signBtn.image.setImageResource(R.mipmap.menu_ico_01);
        signBtn.text.setText(R.string.checkin);
        baseLayout.addView(signBtn);
        signBtn.setBackgroundColor(Color.argb(255, 123, 200, 177));

        statisticBtn = new MenuButton(context);
        statisticBtn.image.setImageResource(R.mipmap.menu_ico_02);
        statisticBtn.text.setText(R.string.statistic);
        baseLayout.addView(statisticBtn);
        statisticBtn.setBackgroundColor(Color.argb(255, 94, 179, 156));

        selectBtn = new MenuButton(context);
        selectBtn.image.setImageResource(R.mipmap.menu_ico_03);
        selectBtn.text.setText(R.string.event_select);
        baseLayout.addView(selectBtn);
        selectBtn.setBackgroundColor(Color.argb(255, 63, 156, 134));

        syncBtn = new MenuButton(context);
        syncBtn.image.setImageResource(R.mipmap.menu_ico_04);
        syncBtn.text.setText(R.string.data_syncronize);
        baseLayout.addView(syncBtn);
        syncBtn.setBackgroundColor(Color.argb(255, 48, 141, 123));

        reportBtn = new MenuButton(context);
        reportBtn.image.setImageResource(R.mipmap.menu_ico_05);
        reportBtn.text.setText(R.string.error_report);
        baseLayout.addView(reportBtn);
        reportBtn.setBackgroundColor(Color.argb(255, 37, 130, 112));
        
        logoutBtn = new MenuButton(context);
        logoutBtn.image.setImageResource(R.mipmap.menu_ico_06);
        logoutBtn.text.setText(R.string.system_logout);
        baseLayout.addView(logoutBtn);
        logoutBtn.setBackgroundColor(Color.argb(255, 23, 111, 110));
    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH)
    {
        // This call must come first: it stores ratioX and navigationBarHeight, which every size
        // below uses.
        super.measure(baseLayout, mW, mH);
        
        // Each tile is half the width and a third of the height left under the bar. At 1080 by
        // 1920 the bar is 240 tall, so tiles are 540 by 560 and the rows start at 240, 800 and
        // 1360.
        RelativeLayout.LayoutParams signBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        signBtnParam.setMargins(0, navigationBarHeight, 0, 0);
        signBtn.setLayoutParams(signBtnParam);

        RelativeLayout.LayoutParams signImageParam = new RelativeLayout.LayoutParams((int) (186 * ratioX), (int) (141 * ratioX));
        // mW/4 minus half the icon width centres the icon in a half-width tile. This icon alone is
        // shifted 30 units right, so at ratioX 1 its left margin is 270 - 93 + 30 = 207 instead of
        // 177.
        signImageParam.setMargins(mW / 4 - (int) (186 * ratioX) / 2 + (int) (30 * ratioX), (int) (168 * ratioX), 0, 0);
        signBtn.image.setLayoutParams(signImageParam);

        RelativeLayout.LayoutParams signTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label top is the icon's 168-unit top margin plus its 141-unit height plus a 45-unit
        // gap, which is 354 at ratioX 1. The label spans the full tile width.
        signTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        signBtn.text.setLayoutParams(signTextParam);
        signBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));




        RelativeLayout.LayoutParams statisticBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        // A left margin of mW/2 places this tile in the right column of the first row.
        statisticBtnParam.setMargins(mW / 2, navigationBarHeight, 0, 0);
        statisticBtn.setLayoutParams(statisticBtnParam);

        RelativeLayout.LayoutParams statisticImageParam = new RelativeLayout.LayoutParams((int) (147 * ratioX), (int) (141 * ratioX));
        // The icons differ only in width (147, 141, 162, 158 and 134 units here and below) and are
        // all 141 tall, so the fixed label offset keeps the labels aligned across the grid.
        statisticImageParam.setMargins(mW / 4 - (int) (147 * ratioX) / 2, (int) (168 * ratioX), 0, 0);
        statisticBtn.image.setLayoutParams(statisticImageParam);

        RelativeLayout.LayoutParams statisticTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statisticTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        statisticBtn.text.setLayoutParams(statisticTextParam);
        statisticBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));


        RelativeLayout.LayoutParams selectBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        // The second-row offset adds one tile height to the bar height.
        selectBtnParam.setMargins(0, navigationBarHeight + (mH - navigationBarHeight) / 3, 0, 0);
        selectBtn.setLayoutParams(selectBtnParam);

        RelativeLayout.LayoutParams selectImageParam = new RelativeLayout.LayoutParams((int) (141 * ratioX), (int) (141 * ratioX));
        selectImageParam.setMargins(mW / 4 - (int) (141 * ratioX) / 2, (int) (168 * ratioX), 0, 0);
        selectBtn.image.setLayoutParams(selectImageParam);

        RelativeLayout.LayoutParams selectTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        selectBtn.text.setLayoutParams(selectTextParam);
        selectBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));




        RelativeLayout.LayoutParams syncBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        syncBtnParam.setMargins(mW / 2, navigationBarHeight + (mH - navigationBarHeight) / 3, 0, 0);
        syncBtn.setLayoutParams(syncBtnParam);

        RelativeLayout.LayoutParams syncImageParam = new RelativeLayout.LayoutParams((int) (162 * ratioX), (int) (141 * ratioX));
        syncImageParam.setMargins(mW / 4 - (int) (162 * ratioX) / 2, (int) (168 * ratioX), 0, 0);
        syncBtn.image.setLayoutParams(syncImageParam);

        RelativeLayout.LayoutParams syncTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        syncTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        syncBtn.text.setLayoutParams(syncTextParam);
        syncBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));



        RelativeLayout.LayoutParams reportBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        // The third row uses (mH - bar) * 2 / 3 instead of twice the tile height, and with integer
        // division the two can differ. For example, a remaining height of 1682 gives 560 per tile
        // but 1121 here, leaving a one-pixel gap above this row.
        reportBtnParam.setMargins(0, navigationBarHeight + (mH - navigationBarHeight) * 2 / 3, 0, 0);
        reportBtn.setLayoutParams(reportBtnParam);

        RelativeLayout.LayoutParams reportImageParam = new RelativeLayout.LayoutParams((int) (158 * ratioX), (int) (141 * ratioX));
        reportImageParam.setMargins(mW / 4 - (int) (158 * ratioX) / 2, (int) (168 * ratioX), 0, 0);
        reportBtn.image.setLayoutParams(reportImageParam);

        RelativeLayout.LayoutParams reportTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        reportTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        reportBtn.text.setLayoutParams(reportTextParam);
        reportBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));



        RelativeLayout.LayoutParams logoutBtnParam = new RelativeLayout.LayoutParams(mW / 2, (mH - navigationBarHeight) / 3);
        logoutBtnParam.setMargins(mW / 2, navigationBarHeight + (mH - navigationBarHeight) * 2 / 3, 0, 0);
        logoutBtn.setLayoutParams(logoutBtnParam);

        RelativeLayout.LayoutParams logoutImageParam = new RelativeLayout.LayoutParams((int) (134 * ratioX), (int) (141 * ratioX));
        logoutImageParam.setMargins(mW / 4 - (int) (134 * ratioX) / 2, (int) (168 * ratioX), 0, 0);
        logoutBtn.image.setLayoutParams(logoutImageParam);

        RelativeLayout.LayoutParams logoutTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoutTextParam.setMargins(0, (int) (ratioX * 168 + ratioX * 45 + ratioX * 141), 0, 0);
        logoutBtn.text.setLayoutParams(logoutTextParam);
        logoutBtn.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (ratioX * 57));
    }

}
