package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class SearchDataQuest extends QuestRequest<ArrayList<GetData>>{
	Context context ;
	
	
	public SearchDataQuest(Context context){
		this.context = context;
	}
	
	
	
	@Override
	public QuestResponse<ArrayList<GetData>> excuteMessage() {
		QuestResponse<ArrayList<GetData>> response = new QuestResponse<>();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			// The result is the list from getAllItem. On an exception the result stays unset, so
			// check isSuccess first. Close runs in both cases.
			ArrayList<GetData> responseData = dataDBUtil.getAllItem();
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
	public QuestRequest<ArrayList<GetData>> getThis() {
		
		return this;
	}
	
	
}
