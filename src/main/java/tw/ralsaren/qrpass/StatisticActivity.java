/*
 * Shows the current event's name and three counts read from the local database: total, checked in
 * and not checked in. initData does both, and it runs on resume, when onSaveDataFinished fires,
 * and when a socket sync finishes. The figures therefore follow changes from any of those sources.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import tw.ralsaren.qrpass.db.dbobject.DataDbStatistic;
import tw.ralsaren.qrpass.db.dbquest.SearchDataStatisticQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.layout.StatisticLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

public class StatisticActivity extends BaseConnectActivity {

	StatisticLayout statisticLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statisticLayout = new StatisticLayout();
		baseLayout.setBaseRelativeLayout(statisticLayout);
		registerEvent();
		// Added once in onCreate, keyed by the simple class name, so syncCallback reloads the
		// counts after each socket sync.
		addSocketSyncFinished(StatisticActivity.class.getSimpleName(), syncCallback);
	}

	@Override
	public void onSaveDataFinished() {
		super.onSaveDataFinished();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addRegisterCallback(StatisticActivity.class.getSimpleName());
		initData();
	}

	@Override
	protected void onPause() {
		removeRegisterCallback(StatisticActivity.class.getSimpleName());
		super.onPause();
	}

	public void initData() {
		GetActionList getActionList = GetActionList.load(this);
		// 活動名稱
		String title = getActionList.cos_name;
		// Names over 20 characters are cut to 18 plus "...". For example, a 25-character name
		// shows as 21 characters, while a name of exactly 20 is kept whole.
		if (title.length() > 20)
			title = title.substring(0, 18) + "...";
		statisticLayout.selectText.setText(title);
		SearchDataStatisticQuest request = new SearchDataStatisticQuest(this);
		request.setCallback(new QuestCallback<DataDbStatistic>() {
			@Override
			public void onGetResult(QuestResponse<DataDbStatistic> result) {
				if (result.error != null) {
					Log.e("Project004", "error : " + result.error.getMessage());
				} else {
					statisticLayout.setData(result.result.total, result.result.registerCount,
							result.result.unregisterCount);
				}
			}
		});
		// Runs on the read queue. On error only a log line is written, and the previous counts
		// stay on screen.
		QuestHelper.shareInstance().getDbLoadQueue().add(request);
	}

	private void registerEvent() {
		statisticLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	protected void onCheckConnect(boolean isConnect) {
		statisticLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
		statisticLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
	}

	SocketSyncCenter.SocketSyncCallback syncCallback = new SocketSyncCenter.SocketSyncCallback() {
		@Override
		public void onSocketSyncFinished() {
			initData();
		}
	};
}
