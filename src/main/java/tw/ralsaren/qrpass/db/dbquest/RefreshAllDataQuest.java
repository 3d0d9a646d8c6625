/*
 * Replaces the entire data table with the list passed to setData: excuteMessage opens DataDBUtil,
 * clears the table and inserts each item inside one transaction, then ends the transaction and
 * closes the util in finally. Call setData first; with no list set, the table is simply emptied
 * and committed.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class RefreshAllDataQuest extends QuestRequest<Boolean>{
	Context context ;
	
	ArrayList<GetData> needSaveData = new ArrayList<>();
	
	public RefreshAllDataQuest(Context context){
		this.context = context;
	}
	
	public void setData(ArrayList<GetData> data)
	{
		// Clearing first makes setData replace rather than append, and copying the elements means
		// later additions or removals on the caller's list are not seen.
		needSaveData.clear();
		needSaveData.addAll(data);
	}

	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			// The delete and the inserts share one transaction. If an insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back both, so the old
			// rows stay.
			dataDBUtil.beginTransaction();
			dataDBUtil.deleteAll();
			
			for(GetData data :needSaveData){
				dataDBUtil.insert(data);
			}
			
			Log.e("Project004", "存資料SUCCESS 數量:"+dataDBUtil.getCount());
			dataDBUtil.setTransactionSuccessful();
			response.result = true;
			response.isSuccess = true;
		}
		catch(Exception e){
			response.error = e;
			response.isSuccess = false;
		}
		finally{
			dataDBUtil.endTransaction();
			dataDBUtil.close();
		}
		
		
		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
