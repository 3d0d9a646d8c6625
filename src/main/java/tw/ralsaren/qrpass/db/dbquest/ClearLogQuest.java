/*
 * Deletes every row through LogDBUtil and reports the outcome as a Boolean QuestResponse;
 * excuteMessage does the work and getThis hands back this same instance.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;

public class ClearLogQuest extends QuestRequest<Boolean>{
	Context context ;
	
	public ClearLogQuest(Context context){
		this.context = context;
	}
	
	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		LogDBUtil logDBUtil = new LogDBUtil(context.getApplicationContext());
		
		try{
			logDBUtil.deleteAll();
			// If deleteAll throws, result is never set and the exception is carried in error with
			// isSuccess false.
			response.result = true;
			response.isSuccess = true;
		}
		catch(Exception e){
			response.error = e;
			response.isSuccess = false;
		}
		
		
		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
