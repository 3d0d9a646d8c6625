/*
 * Builds and positions a login screen inside a given RelativeLayout. init creates a logo, three
 * single-line text inputs each paired with an icon, a login button and a version label, and
 * prefills the inputs from saved LoginUserData. measure then sizes and places every view in pixels
 * scaled from a 1080-wide design. onDispatchDraw draws white separator lines at row edges that
 * measure computes. measure dereferences the views that init creates, so init must run first, and
 * the lines use coordinates that stay zero until measure runs.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.object.LoginUserData;

public class LoginLayout implements BaseLayout.BaseRelativeLayout
{
    /**
     * Screen width divided by 1080, set in measure. Every design constant is multiplied by it, so
     * on a 720-wide screen 168 becomes 112. It is zero until measure runs.
     */
    float ratioX;
    /**
     * Separator endpoints set by measure: x1 and x2 are the inset left and right edges, and y1 to
     * y3 are the bottom edges of the three input rows.
     */
    public int x1, y1, x2, y2, y3;

    public EditText passEdit;
    public ImageView passImage;
    public EditText codeEdit;
    public ImageView codeImage;
    public EditText nameEdit;
    public ImageView nameImage;
    public TextView loginButton;
    public ImageView logoImage;
    public TextView versionText;

    /**
     * Shared by the three separator lines drawn in onDispatchDraw; init sets its color and stroke
     * width.
     */
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float getRatioX()
    {
        return ratioX;
    }

    @Override
    public void initUpper(RelativeLayout baseLayout)
    {
    }

    @Override
    public void init(RelativeLayout baseLayout)
    {
        baseLayout.setBackgroundResource(R.mipmap.launch_image_bg);

        Context context = baseLayout.getContext();

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);

        // The saved event number, password and name are loaded once here and copied into the three
        // inputs below, so the fields open with the last stored values.
        LoginUserData loginUserData= LoginUserData.loadData(context.getApplicationContext());

        logoImage = new ImageView(context);
        logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImage.setImageResource(R.mipmap.logo);
        baseLayout.addView(logoImage);

        codeEdit = new EditText(context);
        codeEdit.setSingleLine();
        codeEdit.setMaxLines(1);
        baseLayout.addView(codeEdit);
        codeEdit.setHint(R.string.event_number);
        codeEdit.setGravity(Gravity.CENTER_VERTICAL);
        codeEdit.setBackgroundColor(Color.TRANSPARENT);
        codeEdit.setHintTextColor(Color.WHITE);
        codeEdit.setTextColor(Color.WHITE);
        codeEdit.setText(loginUserData.actionId);

        codeImage = new ImageView(context);
        codeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        baseLayout.addView(codeImage);
        codeImage.setImageResource(R.mipmap.input_ico_num);

        passEdit = new EditText(context);
        passEdit.setSingleLine();
        passEdit.setMaxLines(1);
        baseLayout.addView(passEdit);
        passEdit.setHint(R.string.pass_code);
        passEdit.setGravity(Gravity.CENTER_VERTICAL);
        passEdit.setBackgroundColor(Color.TRANSPARENT);
        passEdit.setHintTextColor(Color.WHITE);
        passEdit.setTextColor(Color.WHITE);
        passEdit.setText(loginUserData.password);

        passImage = new ImageView(context);
        passImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        baseLayout.addView(passImage);
        passImage.setImageResource(R.mipmap.input_ico_key);

        nameEdit = new EditText(context);
        nameEdit.setSingleLine();
        nameEdit.setMaxLines(1);
        baseLayout.addView(nameEdit);
        nameEdit.setHint(R.string.staff_name);
        nameEdit.setGravity(Gravity.CENTER_VERTICAL);
        nameEdit.setBackgroundColor(Color.TRANSPARENT);
        nameEdit.setHintTextColor(Color.WHITE);
        nameEdit.setTextColor(Color.WHITE);
        nameEdit.setText(loginUserData.userName);

        nameImage = new ImageView(context);
        nameImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        baseLayout.addView(nameImage);
        nameImage.setImageResource(R.mipmap.input_ico_name);

        loginButton = new TextView(context);
        loginButton.setBackgroundResource(R.mipmap.login_btn_bg);
        baseLayout.addView(loginButton);
        loginButton.setText(R.string.login);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setGravity(Gravity.CENTER);

        versionText = new TextView(context);
        versionText.setText("Version : 1.10.22");
        versionText.setTextColor(Color.WHITE);
        versionText.setGravity(Gravity.CENTER);
        baseLayout.addView(versionText);
    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH)
    {
        // Worked example at mW = 1080 and mH = 1920: ratioX = 1, row height 168, icon 77, x1 = 86,
        // x2 = 994, y1 = 1158, y2 = 1326, y3 = 1494, and the first input row spans 990 to 1158.
        ratioX = (float) mW / 1080;
        int buttonHeight = (int) (168 * ratioX);

        int imageLength = (int) (77 * ratioX);

        int logoWidth = (int) (324 * ratioX);
        int logoHeight = (int) (270 * ratioX);

        x1 = (int) (86.4 * ratioX);
        x2 = mW - (int) (86.4 * ratioX);
        // Rows stack upward from a 426-unit bottom band. Each yN is the bottom of one row
        // (buttonHeight times the rows still below it), which is where onDispatchDraw draws its
        // line.
        y1 = mH - (int) (426 * ratioX) - buttonHeight * 2;
        y2 = mH - (int) (426 * ratioX) - buttonHeight * 1;
        y3 = mH - (int) (426 * ratioX) - buttonHeight * 0;

        RelativeLayout.LayoutParams codeImageParam = new RelativeLayout.LayoutParams(imageLength, imageLength);
        // The icon is vertically centred in its 168-unit row. The offset is 168*ratioX/2 minus
        // imageLength/2, and the second term uses integer division, so at ratioX = 1 the offset is
        // 84 - 38 = 46 and the icon top is 990 + 46 = 1036.
        codeImageParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 3 + (int) (168 * ratioX / 2f - imageLength / 2), 0, 0);
        codeImage.setLayoutParams(codeImageParam);

        // Width is the inset span minus the icon and a 17.4-unit gap on each side of it, and the
        // left margin skips the same amount. At ratioX = 1 the input is 908 - 111 = 797 wide and
        // starts at x = 197.
        RelativeLayout.LayoutParams codeEditParam = new RelativeLayout.LayoutParams(x2 - x1 - (int) (17.4 * ratioX) - imageLength - (int) (17.4 * ratioX), buttonHeight);
        codeEditParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX) + imageLength + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 3, 0, 0);
        codeEdit.setLayoutParams(codeEditParam);
        // Text size is set in raw pixels, so it scales with ratioX like every other size here
        // rather than with the display density.
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (57 * ratioX));
        codeEdit.setPadding((int) (17.4 * ratioX), 0, (int) (17.4 * ratioX), 0);

        RelativeLayout.LayoutParams passImageParam = new RelativeLayout.LayoutParams(imageLength, imageLength);
        passImageParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 2 + (int) (168 * ratioX / 2f - imageLength / 2), 0, 0);
        passImage.setLayoutParams(passImageParam);

        RelativeLayout.LayoutParams passEditParam = new RelativeLayout.LayoutParams(x2 - x1 - (int) (17.4 * ratioX) - imageLength - (int) (17.4 * ratioX), buttonHeight);
        passEditParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX) + imageLength + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 2, 0, 0);
        passEdit.setLayoutParams(passEditParam);
        passEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (57 * ratioX));
        passEdit.setPadding((int) (17.4 * ratioX), 0, (int) (17.4 * ratioX), 0);

        RelativeLayout.LayoutParams nameImageParam = new RelativeLayout.LayoutParams(imageLength, imageLength);
        nameImageParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 1 + (int) (168 * ratioX / 2f - imageLength / 2), 0, 0);
        nameImage.setLayoutParams(nameImageParam);

        RelativeLayout.LayoutParams nameEditParam = new RelativeLayout.LayoutParams(x2 - x1 - (int) (17.4 * ratioX) - imageLength - (int) (17.4 * ratioX), buttonHeight);
        nameEditParam.setMargins((int) (86.4 * ratioX) + (int) (17.4 * ratioX) + imageLength + (int) (17.4 * ratioX), mH - (int) (426 * ratioX) - buttonHeight * 1, 0, 0);
        nameEdit.setLayoutParams(nameEditParam);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (57 * ratioX));
        nameEdit.setPadding((int) (17.4 * ratioX), 0, (int) (17.4 * ratioX), 0);

        // The login button spans the same inset width as the rows but sits in the bottom band, 315
        // units above the bottom edge; at mH = 1920 its top is 1605 and it is 147 tall.
        RelativeLayout.LayoutParams loginButtonParam = new RelativeLayout.LayoutParams(x2 - x1, (int) (147 * ratioX));
        loginButtonParam.setMargins((int) (86.4 * ratioX), mH - (int) (315 * ratioX), 0, 0);
        loginButton.setLayoutParams(loginButtonParam);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (57 * ratioX));

        // The version label starts 300 units from the right edge and is mW/2 - 300 units wide, so
        // at mW = 1080 it covers x = 780 to 1020.
        RelativeLayout.LayoutParams versionTextParam = new RelativeLayout.LayoutParams((int) (mW / 2 - 300 * ratioX), (int) (147 * ratioX));
        versionTextParam.setMargins((int) (mW - 300 * ratioX), mH - (int) (177 * ratioX), 0, 0);
        versionText.setLayoutParams(versionTextParam);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * ratioX));

        // Logo is shown only if it fits in the space above the input rows
        int leaveHeight = mH - (int) (426 * ratioX) - buttonHeight * 3;
        // leaveHeight is the top of the first input row. At ratioX = 1 it equals mH - 930, so the
        // 270-tall logo stays visible for mH of 1200 or more and is set to GONE below that.
        if (leaveHeight >= logoHeight)
        {
            logoImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams logoImageParam = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
            // The logo is centred horizontally and in the middle of the free space above the rows;
            // at 1080 by 1920 its left margin is 540 - 162 = 378 and its top is 495 - 135 = 360.
            logoImageParam.setMargins(mW / 2 - logoWidth / 2, leaveHeight / 2 - logoHeight / 2, 0, 0);
            logoImage.setLayoutParams(logoImageParam);
        }
        else
        {
            logoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas)
    {
        // Each line runs from x1 to x2 at a row bottom, so all three inputs appear underlined.
        // Before measure runs, all coordinates are zero and the lines collapse to the origin.
        canvas.drawLine(x1, y1, x2, y1, linePaint);
        canvas.drawLine(x1, y2, x2, y2, linePaint);
        canvas.drawLine(x1, y3, x2, y3, linePaint);
    }
}
