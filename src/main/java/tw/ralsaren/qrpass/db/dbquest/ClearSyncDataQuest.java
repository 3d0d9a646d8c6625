/*
 * Clears the sync table through SyncronizeDBUtil and reports a Boolean QuestResponse. The util is
 * opened inside excuteMessage and closed in finally, whether the delete succeeds or throws.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;

public class ClearSyncDataQuest extends QuestRequest<Boolean>{
	Context context ;
	
	public ClearSyncDataQuest(Context context){
		this.context = context;
	}
	
	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(context.getApplicationContext());
		
		try{
			syncronizeDBUtil.deleteAll();
			// getCount runs after deleteAll, so on success the logged number is the rows left in
			// the table, zero if everything was removed.
			Log.e("Project004", "清除資料SUCCESS 數量:"+syncronizeDBUtil.getCount());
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
