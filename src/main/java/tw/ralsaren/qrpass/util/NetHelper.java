/*
 * Reports whether the device has an active, connected network, returning false on any failure.
 */
package tw.ralsaren.qrpass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetHelper {
	
	public static boolean IsHaveInternet(final Context context) {
        boolean result=true;
        try
        {
            ConnectivityManager manger = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            // A null active network counts as offline. Being connected says nothing about whether
            // the server can be reached.
            if (info != null) {
            	if(info.isConnected()){
            		result=true;
            	}
            	else{
            		result=false;
            	}
            }
            else
            {
            	result=false;
            }
        }
        catch (Exception e)
        {
        	// Any exception, such as a missing network-state permission, counts as offline instead
        	// of reaching the caller.
        	result=false;
        }
        return result;
    }
}
