/*
 * Runs a match query on the data table through DataDBUtil.likeByParams, using an id and a name set
 * beforehand, and returns the list in a QuestResponse. The util is closed in finally on both the
 * success and the failure path.
 */
package tw.ralsaren.qrpass.db.dbquest;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest_core.QuestRequest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetData;

public class LikeDataByParamsQuest extends QuestRequest<ArrayList<GetData>>{
	Context context ;
	/**
	 * Both filters start as "" and the setters map null or empty input to "", so likeByParams
	 * never receives null for either.
	 */
	String id = "";
	String name ="";
	
	
	public LikeDataByParamsQuest(Context context){
		this.context = context;
	}
	
	public void setLikeId(String id){
		this.id = TextUtils.isEmpty(id) ? "" :id;
	}
	
	public void setLikeName(String name){
		this.name = TextUtils.isEmpty(name) ? "" :name;
	}
	
	
	
	
	@Override
	public QuestResponse<ArrayList<GetData>> excuteMessage() {
		QuestResponse<ArrayList<GetData>> response = new QuestResponse<>();
		DataDBUtil dataDBUtil = new DataDBUtil(context.getApplicationContext());
		
		try{
			// On an exception the result stays unset rather than holding an empty list.
			ArrayList<GetData> responseData = dataDBUtil.likeByParams(id, name);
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
