/*
 * Merges records received as SocketSyncData into the data table. For each record the stored row is
 * looked up by COL1. A missing row is inserted as a new GetData built from the five sent fields.
 * An existing row has those fields overwritten and is rewritten by delete then insert, keeping its
 * other fields. No transaction is used, and DataDBUtil is closed in finally.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.SocketSyncData;

public class SocketUpdateDataQuest extends QuestRequest<Boolean>{
	Context context ;
	
	ArrayList<SocketSyncData> needSaveData = new ArrayList<>();
	
	public SocketUpdateDataQuest(Context context){
		this.context = context;
	}
	
	
	
	public void setData(ArrayList<SocketSyncData> data)
	{
		needSaveData.clear();
		needSaveData.addAll(data);
	}

	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		
		// An empty list reports success without opening the database.
		if(needSaveData.size() <= 0){
			response.isSuccess = true ;
			response.result = true;
			return response ;
		}
		
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		
		
		try{
			
			for(SocketSyncData data :needSaveData){
				GetData haveData = dataDBUtil.searchByID(data.COL1);
				
				if(haveData == null){
					// New rows get only COL1, COL5, RegiTime, RegiYN and VCode; every other
					// GetData field keeps its default.
					haveData = new GetData();
					haveData.COL1 = data.COL1;
					haveData.COL5 = data.COL5;
					haveData.RegiTime = data.RegiTime;
					haveData.RegiYN = data.RegiYN;
					haveData.VCode =data.VCode;
					
					dataDBUtil.insert(haveData);
				}
				else{
					// keep the stored fields not sent over the socket, replace the rest
					haveData.COL1 = data.COL1;
					haveData.COL5 = data.COL5;
					haveData.RegiTime = data.RegiTime;
					haveData.RegiYN = data.RegiYN;
					haveData.VCode =data.VCode;
					
					// Deleting by COL1 before the insert makes the merged row replace the stored
					// one instead of being written beside it.
					dataDBUtil.delete(data.COL1);
					dataDBUtil.insert(haveData);
				}
				
			}
			
			Log.e("Project004", "更新資料SUCCESS 數量:"+dataDBUtil.getCount());
			response.result = true;
			response.isSuccess = true;
		}
		catch(Exception e){
			response.error = e;
			response.isSuccess = false;
		}
		finally{
			dataDBUtil.close();
		}
		
		
		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
