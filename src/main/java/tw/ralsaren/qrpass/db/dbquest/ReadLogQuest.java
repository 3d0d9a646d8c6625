/*
 * Reads the whole log table as one string via LogDBUtil.getAllItemToString and returns it in a
 * QuestResponse<String>, also writing that text to logcat at error level.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;

public class ReadLogQuest extends QuestRequest<String>{
	Context context ;
	
	public ReadLogQuest(Context context){
		this.context = context;
	}
	
	@Override
	public QuestResponse<String> excuteMessage() {
		QuestResponse<String> response = new QuestResponse<>();
		LogDBUtil logDBUtil = new LogDBUtil(context.getApplicationContext());
		
		try{
			String data = logDBUtil.getAllItemToString();
			
			// The full text is logged on each call, so a large log table produces a long logcat
			// entry.
			Log.e("Project004", "取得 LOG 成功 : \n"+data);
			
			response.isSuccess = true;
			response.result = data;
		}
		catch(Exception e){
			response.isSuccess = false;
			response.error = e;
		}
		
		return response;
	}

	@Override
	public QuestRequest<String> getThis() {
		
		return this;
	}

}
