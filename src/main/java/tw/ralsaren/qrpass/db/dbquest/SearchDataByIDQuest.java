package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class SearchDataByIDQuest extends QuestRequest<GetData>{
	Context context ;
	private String id ;
	
	public SearchDataByIDQuest(Context context ,String id){
		this.context = context;
		this.id = id;
	}
	
	
	@Override
	public QuestResponse<GetData> excuteMessage() {
		QuestResponse<GetData> response = new QuestResponse<>();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			// The result is whatever searchByID returns. That may be null, since
			// SocketUpdateDataQuest treats null as "not stored". On an exception the result stays
			// unset.
			GetData responseData = dataDBUtil.searchByID(id);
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
