/*
 * Looks up one data row by the vcode passed to the constructor, through DataDBUtil.searchByVCode,
 * and returns it in a QuestResponse<GetData>. The util is opened per call and closed in finally.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class SearchDataByVCodeQuest extends QuestRequest<GetData>{
	Context context ;
	/**
	 * Holds the vcode argument despite its name; it is fixed at construction and has no setter.
	 */
	private String id ;
	
	public SearchDataByVCodeQuest(Context context ,String vcode){
		this.context = context;
		this.id = vcode;
	}
	
	
	@Override
	public QuestResponse<GetData> excuteMessage() {
		QuestResponse<GetData> response = new QuestResponse<>();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			// The result is exactly what searchByVCode returns. It is left unset when the search
			// throws.
			GetData responseData = dataDBUtil.searchByVCode(id);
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
	public QuestRequest<GetData> getThis() {
		
		return this;
	}
	
	
}
