/*
 * Sends the app's POST calls to one server and routes each reply to a caller's callback. Each
 * public method builds a form parameter map, fits an ApiBaseParser with a typed result parser and
 * the callback, and passes both to getRequest, which queues a Volley StringRequest. Most methods
 * first save a local log record through LogFactory before queuing, so the record exists whatever
 * the server answers. The five login-style calls post to one endpoint and differ only in their
 * STYPE value and the extra keys they add. Every call returns at once, and results arrive later
 * through the callback.
 */
package tw.ralsaren.qrpass.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.ralsaren.qrpass.R;
import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbobject.logtype.STYPE1;
import tw.ralsaren.qrpass.db.dbobject.logtype.STYPE2;
import tw.ralsaren.qrpass.db.dbobject.logtype.STYPE3;
import tw.ralsaren.qrpass.db.dbobject.logtype.Synchronize;
import tw.ralsaren.qrpass.object.AppVersion;
import tw.ralsaren.qrpass.object.CheckEventOpen;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetColumn;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;
import tw.ralsaren.qrpass.util.parser.apiparser.ApiBaseParser;
import tw.ralsaren.qrpass.util.parser.apiparser.AppVersionParser;
import tw.ralsaren.qrpass.util.parser.apiparser.CheckEventOpenParser;
import tw.ralsaren.qrpass.util.parser.apiparser.GetActionListParser;
import tw.ralsaren.qrpass.util.parser.apiparser.GetColumnParser;
import tw.ralsaren.qrpass.util.parser.apiparser.GetDataParser;

/**
 * Has no instance state. The base URL is read once, when the class loads, and each path is
 * appended to it with no separator, so a value given through the property must end with a slash.
 */
public class ApiFactory {
 // The system property qrpass.api points the app at another server (the stand-in under stubs/).
 private static final String	CONNECT_URL = System.getProperty("qrpass.api", "https://www.ticketgate.example/");

 /** 取得APP版本的API */
 public static void AppVersion(Context context, ApiResultCallback<AppVersion> callback) {
  // Only the platform is sent. No credentials go with it, and unlike the STYPE calls below, no
  // local log record is written first.
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("Platform", "Android");
  // The parser gets its result parser and callback before getRequest queues it, because the reply
  // is later handed to this same object.
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setExtraParser(new AppVersionParser());
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/AppVersion.ashx", params, apiBaseParser);
 }

 /*******************************************************/
 /***********************核心功能API***********************/
 /*******************************************************/
 
 /** 登入並取得欄位資料 (STYPE 2) */
 public static void loginAndGetColumn(Context context, String ACT_ID, String UID, String PWD, ApiResultCallback<GetColumn> callback) {
	 // The local record keeps the activity and user IDs but never the password.
	 STYPE2 log = new STYPE2();
		log.ActId = ACT_ID;
		log.UID = UID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));
	 
   HashMap<String, String> params = new HashMap<String, String>();
   params.put("ACT_ID", ACT_ID);
   params.put("UID", UID);
   params.put("PWD", PWD);
   // STYPE selects what the endpoint returns; value 2 is paired here with GetColumnParser.
   params.put("STYPE", "2");
   ApiBaseParser apiBaseParser = new ApiBaseParser();
   apiBaseParser.setExtraParser(new GetColumnParser());
   apiBaseParser.setCallback(callback);
   getRequest(context, CONNECT_URL + "api/appdata_mt_v2.aspx", params, apiBaseParser);
  }

 /** 登入並取得活動列表 (STYPE 1) */
 public static void loginAndGetActionList(Context context, String ACT_ID, String UID, String PWD, ApiResultCallback<ArrayList<GetActionList>> callback) {
	 STYPE1 log = new STYPE1();
		log.ActId = ACT_ID;
		log.UID = UID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));
	 
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  // Value 1 is paired with GetActionListParser, so the callback receives a list.
  params.put("STYPE", "1");
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setExtraParser(new GetActionListParser());
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/appdata_mt_v2.aspx", params, apiBaseParser);
 }

 /** 登入並依活動與課程取得所有資料 (STYPE 3) */
 public static void loginAndGetDataWithActionId(Context context, String ACT_ID, String UID, String PWD, String COS_ID, ApiResultCallback<ArrayList<GetData>> callback) {
	 STYPE3 log = new STYPE3();
		log.ActId = ACT_ID;
		log.CosId = COS_ID;
		log.UID = UID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));

  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  // COS_ID narrows the request to one course within the activity.
  params.put("COS_ID", COS_ID);
  params.put("STYPE", "3");
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setExtraParser(new GetDataParser());
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/appdata_mt_v2.aspx", params, apiBaseParser);
 }

 /** 依VCODE取得單筆資料 (STYPE 5) */
 public static void GetSingleData(Context context, String ACT_ID, String UID, String PWD, String COS_ID, String VCODE, ApiResultCallback<ArrayList<GetData>> callback) {
	 STYPE3 log = new STYPE3();
		log.ActId = ACT_ID;
		log.CosId = COS_ID;
		log.UID = UID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));
	 
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  params.put("STYPE", "5");
  params.put("COS_ID", COS_ID);
  // VCODE picks a single entry, but the reply goes through the same GetDataParser as the full
  // download, so the callback gets the same list type.
  params.put("VCODE", VCODE);
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setExtraParser(new GetDataParser());
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/appdata_mt_v2.aspx", params, apiBaseParser);
 }

 /** 檢查活動是否開放 (STYPE 6) */
 public static void checkEventOpen(Context context, String ACT_ID, String UID, String COS_ID, String PWD, ApiResultCallback<CheckEventOpen> callback) {
	 // The parameter order here is ACT_ID, UID, COS_ID, PWD, unlike the other calls, so callers
	 // passing strings by position must match it.
	 STYPE2 log = new STYPE2();
		log.ActId = ACT_ID;
		log.UID = UID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));
	 
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("COS_ID", COS_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  params.put("STYPE", "6");
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setExtraParser(new CheckEventOpenParser());
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/appdata_mt_v2.aspx", params, apiBaseParser);
 }

 /** 把本機資料，上傳到主機 */
 public static void UploadData(Context context, String ACT_ID, String UID, String PWD, String COS_ID, String JSONDATA, ApiResultCallback<Object> callback) {
	 // The Synchronize record keeps the activity and course but not the user.
	 Synchronize log = new Synchronize();
		log.ActId = ACT_ID;
		log.CosId = COS_ID;
		LogFactory.saveLog(context.getApplicationContext(),LogFactory.buildLog(log));
	 
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  params.put("COS_ID", COS_ID);
  // JSONDATA travels as one form field. Building the JSON is the caller's job, and Volley
  // form-encodes it into the body.
  params.put("JSONDATA", JSONDATA);
  // No extra parser is set, so only the base parser handles the reply, and the callback is typed
  // as Object.
  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/AppSync_mt_v2.aspx", params, apiBaseParser);
 }

 
 /**
  * Posts to a separate log endpoint with an extra LOG_MEMO field. Unlike UploadData, it writes no
  * local log record first.
  */
 public static void SyncLog(Context context, String ACT_ID, String UID, String PWD, String COS_ID, String JSONDATA,String LOG_MEMO,
   ApiResultCallback<Object> callback) {
  HashMap<String, String> params = new HashMap<String, String>();
  params.put("ACT_ID", ACT_ID);
  params.put("UID", UID);
  params.put("PWD", PWD);
  params.put("COS_ID", COS_ID);
  params.put("JSONDATA", JSONDATA);
  params.put("LOG_MEMO", LOG_MEMO);

  ApiBaseParser apiBaseParser = new ApiBaseParser();
  apiBaseParser.setCallback(callback);
  getRequest(context, CONNECT_URL + "api/AppSync_log_v2.aspx", params, apiBaseParser);
 }

 /*******************************************************/
 /***********************以上為核心功能API********************/
 /*******************************************************/

 private static void getRequest(final Context context, final String url, final HashMap<String, String> params, final ApiBaseParser parser) {
  // Sends a POST with a form body that Volley builds from getParams below. Volley delivers both
  // listeners on the main thread after the network work finishes.
  StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
   @Override
   public void onResponse(String response) {
    Log.e("Project004", url + "\n " + response);
    // The success path hands the raw string to the parser, which does the decoding and reporting.
    // The error path below reports to the callback directly.
    if (parser != null) {
     parser.parser(response);
    }
   }
  }, new Response.ErrorListener() {
   @Override
   public void onErrorResponse(VolleyError error) {
    Log.e("Project004", url + "\n error : " + error.getMessage());
    ApiResult apiResult = new ApiResult();
    // A reply that carries an HTTP status, such as 500, keeps its code. A failure with no response
    // at all, such as a timeout or no connection, is reported as 404, so it cannot be told apart
    // from a real 404 by code alone.
    if (error != null && error.networkResponse != null) {
     apiResult.statusCode = error.networkResponse.statusCode;
    } else {
     apiResult.statusCode = 404;
    }
    Log.e("Project004", url + "\n statusCode : " + apiResult.statusCode);
    // The message is always the same localized network-error string, whatever Volley reported.
    apiResult.error = new Exception(context.getString(R.string.neterror));
    if (parser.getCallback() != null) {
     parser.getCallback().getResult(apiResult);
    }
   }
  }) {

   @Override
   protected Map<String, String> getParams() throws AuthFailureError {
    Map<String, String> response = null;
    // With no map, Volley's default applies. Every caller in this class passes a map, so the else
    // branch is the normal path.
    if (params == null) {
     response = super.getParams();
    } else {
     Log.e("Project004", "set params : ");
     for (String key : params.keySet()) {
      // 密碼不寫入log
      Log.e("Project004", "set " + key + " : " + ("PWD".equals(key) ? "***" : params.get(key)));
     }
     // The caller's map itself becomes the body, which Volley encodes as form fields.
     response = params;
    }
    return response;
   }
  };
  // Keeps Volley from storing or serving a cached reply. All the STYPE calls post to one URL, so a
  // stored reply must not be reused for another.
  request.setShouldCache(false);
  // Uses a 30 s timeout and one retry. With multiplier 1, Volley's DefaultRetryPolicy grows the
  // timeout to 30000 + 30000 × 1 = 60000 ms for the second attempt, so a dead server can take
  // about 90 s to report.
  request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
  // Queuing returns at once, and the request runs on Volley's own threads.
  VolleyQueue.getInstance(context).getRequestQueue().add(request);
 }

}
