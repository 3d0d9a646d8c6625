/*
 * Builds explicit Intents for the app's screens without starting them, so the caller decides how
 * to launch each one. Most carry no extras. The content and search-detail intents carry one
 * GetData record as a Gson JSON string under the key Data, and the QR intent carries an int under
 * Mode.
 */
package tw.ralsaren.qrpass.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import tw.ralsaren.qrpass.ContentActivity;
import tw.ralsaren.qrpass.ErrorReportActivity;
import tw.ralsaren.qrpass.LoginActivity;
import tw.ralsaren.qrpass.MenuHomeActivity;
import tw.ralsaren.qrpass.QrActivity;
import tw.ralsaren.qrpass.SearchActivity;
import tw.ralsaren.qrpass.SearchDetailActivity;
import tw.ralsaren.qrpass.StatisticActivity;
import tw.ralsaren.qrpass.SyncActivity;
import tw.ralsaren.qrpass.object.GetData;

public class IntentFactory {
 
	public static Intent getIntentToLogin(Activity act) {
		Intent i = new Intent(act, LoginActivity.class);
		return i;
	}

	public static Intent getIntentToMenuHome(Activity act) {
		Intent i = new Intent(act, MenuHomeActivity.class);
		return i;
	}
	
	public static Intent getIntentToStatistic(Activity act) {
		Intent i = new Intent(act, StatisticActivity.class);
		return i;
	}

	public static Intent getIntentToErrorReport(Activity act) {
		Intent i = new Intent(act, ErrorReportActivity.class);
		return i;
	}

	public static Intent getIntentToContent(Activity act,GetData data) {
		Intent i = new Intent(act, ContentActivity.class);
		  Gson gson=new Gson();		  
		  // The object is not put into the Intent; only its JSON text is. The target screen must
		  // read Data as a string and parse it back into GetData with Gson.
		  String json=gson.toJson(data);
		  i.putExtra("Data", json);	
		  
		return i;
	}
	
	public static Intent getIntentToSync(Activity act) {
		Intent i = new Intent(act, SyncActivity.class);		  
		  
		return i;
	}
	
	public static Intent getIntentToSearch(Activity act) {
		Intent i = new Intent(act, SearchActivity.class);		  
		  
		return i;
	}
	
	public static Intent getIntentToQrSearch(Activity act,int Mode) {
		Intent i = new Intent(act, QrActivity.class);	
		// The value is stored as an int, so the receiver must read it with getIntExtra under the
		// same key.
		i.putExtra("Mode",Mode);
		  
		return i;
	}
	
	public static Intent getIntentToSearchDetail(Activity act,GetData data) {
		
		  Gson gson=new Gson();		  
		  String dataString=gson.toJson(data);
		  Intent i = new Intent(act, SearchDetailActivity.class);		  
		  i.putExtra("Data",dataString);
		return i;
	}
	
}
