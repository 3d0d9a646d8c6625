/*
 * Deletes one row of the sync table by the id given through setUserId. excuteMessage rejects a
 * null or empty id before opening SyncronizeDBUtil, and closes the util after the delete attempt.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;

public class DeleteSyncDataQuest extends QuestRequest<Boolean>{
	Context context ;
	/**
	 * Stays null until setUserId is called, and the empty check in excuteMessage treats that as a
	 * failure.
	 */
	String id ;
	
	public DeleteSyncDataQuest(Context context){
		this.context = context;
	}
	
	public void setUserId(String id){
		this.id = id;
	}
	
	
	
	@Override
	public QuestResponse<Boolean> excuteMessage() {
		
		QuestResponse<Boolean> response = new QuestResponse<>();
		
		// Returns before any database is opened, with isSuccess false, result false and no error
		// attached.
		if(TextUtils.isEmpty(id)){
			response.isSuccess =  false; 
			response.result = false;
			return response ;
		}
		
		SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(context.getApplicationContext());
		
		try{
			syncronizeDBUtil.delete(id);
			Log.e("Project004", "清除需同步更新資料SUCCESS :"+id);
			response.result = true;
			response.isSuccess = true;
		}
		catch(Exception e){
			response.error = e;
			response.isSuccess = false;
		}
		finally{
			syncronizeDBUtil.close();
		}
		
		

		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
