/*
 * Inserts one LogData row through LogDBUtil and returns a Boolean QuestResponse. setData must be
 * called first, since a null entry skips the database and returns an error instead.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import tw.ralsaren.qrpass.db.dbobject.LogData;
import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;

public class SaveLogQuest extends QuestRequest<Boolean>{
	Context context ;
	
	/**
	 * Stays null until setData is called; excuteMessage checks it before opening LogDBUtil.
	 */
	LogData saveData ;
	
	public SaveLogQuest(Context context){
		this.context = context;
	}
	
	public void setData(LogData data)
	{
		saveData = data;
	}

	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		
		// On this path only error is set; isSuccess and result keep whatever QuestResponse starts
		// with.
		if(saveData == null){
			response.error = new Exception("ERROR TO SAVE LOG");
		}
		else{
			LogDBUtil logDBUtil = new LogDBUtil(context.getApplicationContext());
			try{
				logDBUtil.insert(saveData);
				Log.e("Project004", "更新LOG SUCCESS "+saveData.ActionType);
				response.result = true;
				response.isSuccess = true;
			}
			catch(Exception e){
				response.error = e;
				response.isSuccess = false;
			}
		}
		

		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
