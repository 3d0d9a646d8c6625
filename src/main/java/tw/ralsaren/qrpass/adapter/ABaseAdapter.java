/*
 * Base for the list adapters. It keeps the Context used to build row views and ratioX, which
 * subclasses multiply pixel sizes by.
 */
package tw.ralsaren.qrpass.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class ABaseAdapter extends BaseAdapter {

    protected Context context;
    public float ratioX;

    public ABaseAdapter(Context context)
    {
        this.context = context;
    }

    public void setRatioX(float ratioX) {
        this.ratioX = ratioX;
    }
}
