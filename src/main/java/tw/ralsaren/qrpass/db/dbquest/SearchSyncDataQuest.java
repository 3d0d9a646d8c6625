/*
 * Reads every row of the sync table through SyncronizeDBUtil.searchAllData and hands them back as
 * an ArrayList<SyncData> in a QuestResponse, with isSuccess telling callers whether result was
 * filled.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.object.SyncData;

public class SearchSyncDataQuest extends QuestRequest<ArrayList<SyncData>>{
	Context context ;
	
	
	public SearchSyncDataQuest(Context context){
		this.context = context;
	}
	
	
	
	@Override
	public QuestResponse<ArrayList<SyncData>> excuteMessage() {
		QuestResponse<ArrayList<SyncData>> response = new QuestResponse<>();
		// A new util is created on every call to excuteMessage; nothing is kept between calls.
		SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(context.getApplicationContext());
		
		try{
			// Reads every row of the sync table. The result stays unset if the query throws. The
			// util is closed either way.
			ArrayList<SyncData> responseData = syncronizeDBUtil.searchAllData();
			response.isSuccess = true ;
			response.result = responseData;
		}
		catch(Exception e){
			response.isSuccess = false;
			response.error = e;
		}
		finally{
			syncronizeDBUtil.close();
		}
		
		return response;
	}

	@Override
	public QuestRequest<ArrayList<SyncData>> getThis() {
		
		return this;
	}
	
	
}
