/*
 * A RelativeLayout that exposes public fields for a camera preview surface, a ViewfinderView, a
 * title, back, flash and hint views, and four corner images. The constructor only calls super, so
 * every field starts null.
 */
package tw.ralsaren.qrpass.layout;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.ralsaren.qrpass.view.ViewfinderView;

public class QrLayout extends RelativeLayout
{
    public SurfaceView surfaceView;
    public ViewfinderView viewfinderView;

    public TextView title;
    public ImageView backButton;
    public ImageView flashButton;
    public TextView hint;

    public ImageView scanLeftTopImage;
    public ImageView scanRightTopImage;
    public ImageView scanLeftBottomImage;
    public ImageView scanRightBottomImage;

    public QrLayout(Context context)
    {
        super(context);
    }
}
