/*
 * Builds a DataDbStatistic from the data table: the total row count and the registered count come
 * from DataDBUtil, and the unregistered count is derived as their difference.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import tw.ralsaren.qrpass.db.dbobject.DataDbStatistic;
import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;

public class SearchDataStatisticQuest extends QuestRequest<DataDbStatistic>{
	Context context ;
	
	
	public SearchDataStatisticQuest(Context context){
		this.context = context;
	}
	
	
	
	@Override
	public QuestResponse<DataDbStatistic> excuteMessage() {
		QuestResponse<DataDbStatistic> response = new QuestResponse<>();
		// Created before the try, but attached to the response only when both counts succeed.
		DataDbStatistic responseData = new DataDbStatistic();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			responseData.total = dataDBUtil.getCount(); 
			responseData.registerCount = dataDBUtil.getRegisterCount();
			// Derived rather than queried: total 120 and registerCount 45 give unregisterCount 75.
			// The two counts come from separate queries.
			responseData.unregisterCount = responseData.total - responseData.registerCount;
			
			response.isSuccess = true ;
			response.result = responseData;
		}
		catch(Exception e){
			response.isSuccess = false;
			response.error = e;
		}
		finally{
			dataDBUtil.close();
		}
		
		
		return response;
	}

	@Override
	public QuestRequest<DataDbStatistic> getThis() {
		
		return this;
	}
	
	
}
