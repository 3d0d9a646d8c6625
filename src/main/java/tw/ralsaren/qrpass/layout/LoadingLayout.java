/*
 * Shows a centred logo over a launch background. init builds the image and measure sizes it from
 * the frame, while initUpper and onDispatchDraw do nothing.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.ralsaren.qrpass.R;

public class LoadingLayout implements BaseLayout.BaseRelativeLayout {

    ImageView image;

    @Override
    public void init(RelativeLayout baseLayout) {
        baseLayout.setBackgroundResource(R.mipmap.launch_image_bg);
        Context context = baseLayout.getContext();

        image = new ImageView(context);
        image.setImageResource(R.mipmap.logo);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        baseLayout.addView(image);
    }

    @Override
    public void initUpper(RelativeLayout baseLayout) {

    }

    @Override
    public void measure(RelativeLayout baseLayout, int mW, int mH) {
        // Scales the 321 by 267 logo against a 1080-wide design. For example, mW 540 and mH 960
        // give a 160 by 133 logo at margins 190 and 414, which centres it.
        float ratioX = mW / 1080f;
        int logoW = (int)(ratioX*321f), logoH = (int)(ratioX*267f);
        RelativeLayout.LayoutParams rrl = new RelativeLayout.LayoutParams(logoW, logoH);
        rrl.setMargins(mW/2 - logoW/2, mH/2 - logoH/2, 0, 0);
        image.setLayoutParams(rrl);
    }

    @Override
    public void onDispatchDraw(RelativeLayout baseLayout, Canvas canvas) {

    }
}
