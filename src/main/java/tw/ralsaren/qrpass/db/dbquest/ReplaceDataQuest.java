/*
 * Upserts each item from setData into the data table and, unless setNeedSync(false) was called,
 * also into the sync table tagged with scan_type. Each item is written as a delete by COL1
 * followed by an insert, with no transaction, so items written before an exception stay stored.
 * Both utils are closed in finally.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class ReplaceDataQuest extends QuestRequest<Boolean>{
	Context context ;
	
	ArrayList<GetData> needSaveData = new ArrayList<>();
	/**
	 * Defaults to 1 and is overridden by the two-argument constructor; the sync table receives its
	 * string form, so 2 becomes "2".
	 */
	int scan_type = 1 ;
	
	boolean needSync = true;
	
	public ReplaceDataQuest(Context context){
		this.context = context;
	}
	
	public ReplaceDataQuest(Context context ,int type){
		this.context = context;
		this.scan_type = type;
	}
	
	
	public void setNeedSync(boolean needSync)
	{
		this.needSync = needSync ;
	}
	
	public void setData(ArrayList<GetData> data)
	{
		needSaveData.clear();
		needSaveData.addAll(data);
	}

	@Override
	public QuestResponse<Boolean> excuteMessage() {
		QuestResponse<Boolean> response = new QuestResponse<>();
		
		// An empty list succeeds at once without opening either database.
		if(needSaveData.size() <=0 ){
			response.isSuccess = true ;
			response.result = true ;
			return response ;
		}
		
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		SyncronizeDBUtil syncDataDBUtil = new SyncronizeDBUtil(context.getApplicationContext());
		
		try{
			for(GetData data :needSaveData){
				dataDBUtil.delete(data.COL1);
				dataDBUtil.insert(data);
				if(needSync){
					syncDataDBUtil.delete(data.COL1);
					syncDataDBUtil.insert(data, ""+scan_type);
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
			syncDataDBUtil.close();
		}
		
		
		return response;
	}

	@Override
	public QuestRequest<Boolean> getThis() {
		
		return this;
	}

}
