/*
 * An empty RelativeLayout subclass; its init hook adds no children and no styling.
 */
package tw.ralsaren.qrpass.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class NavigationBar extends RelativeLayout{
	
	public NavigationBar(Context context) {
		super(context);
		init();
		
	}
	private void init(){
		
	}

}
