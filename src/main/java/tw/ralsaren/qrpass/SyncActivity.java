/*
 * Shows how many local check-in records still wait for upload and sends them to the server on
 * request. initData loads the pending rows into needSyncDatas and shows their count. The button
 * runs updateData, which locks socket sync, uploads the list as JSON, and then clears the local
 * pending rows. Every ending path releases the lock again: an upload error through failedUpload, a
 * clear error in the clear callback, and a clear success through successUpload.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbquest.ClearSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.layout.SyncLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.object.SyncData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;

public class SyncActivity extends BaseConnectActivity {

	SyncLayout syncLayout;
	/**
	 * Pending rows from the last initData. updateData serialises this list, so it must be loaded
	 * before the button does anything.
	 */
	ArrayList<SyncData> needSyncDatas = new ArrayList<SyncData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncLayout = new SyncLayout();
		baseLayout.setBaseRelativeLayout(syncLayout);
		registerEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addRegisterCallback(SyncActivity.class.getSimpleName());
		initData();
	}

	@Override
	protected void onPause() {
		removeRegisterCallback(SyncActivity.class.getSimpleName());
		super.onPause();
	}

	@Override
	protected void onCheckConnect(boolean isConnect) {
		syncLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
		syncLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
	}

	public void initData() {
		GetActionList getActionList = GetActionList.load(this);
		// 活動名稱
		String title = getActionList.cos_name;
		if (title.length() > 20)
			title = title.substring(0, 18) + "...";
		syncLayout.eventText.setText(title);
		SearchSyncDataQuest searchSyncDataRequest = new SearchSyncDataQuest(this);
		searchSyncDataRequest.setCallback(new QuestCallback<ArrayList<SyncData>>() {
			@Override
			public void onGetResult(QuestResponse<ArrayList<SyncData>> result) {
				if (result.error != null) {
					Log.e("Project004", "讀取資料失敗");
				} else {
					// The list is replaced rather than appended, so repeated loads do not
					// duplicate rows.
					needSyncDatas.clear();
					needSyncDatas.addAll(result.result);
					syncLayout.setNumber(result.result.size());
				}
			}
		});
		QuestHelper.shareInstance().getDbLoadQueue().add(searchSyncDataRequest);
	}

	private void registerEvent() {
		syncLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		syncLayout.buttonClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list the button does nothing.
				if (needSyncDatas.size() > 0) {
					updateData();
				}
			}
		});
	}

	public void updateData() {
		if (needSyncDatas.size() > 0) {
			// The lock stays set while the upload and the clearing of local rows run, and each
			// outcome below releases it.
			SocketSyncCenter.getInstance().setIsLockBySync(true);
			LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
			GetActionList actionList = GetActionList.load(getApplicationContext());
			Gson gson = new Gson();
			String json = gson.toJson(needSyncDatas);
			dismissDialog();
			// The hint dialog cannot be dismissed by back or an outside touch, so the user stays
			// on this screen until a result arrives.
			baseDialog = DialogFactory.getInstance().buildHintDialog(this, getRatioX(), getString(R.string.wait_syncronize));
			baseDialog.setCanceledOnTouchOutside(false);
			baseDialog.setCancelable(false);
			showDialog();
			ApiFactory.UploadData(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password, actionList.cos_id, json,
				new ApiResultCallback<Object>() {
					@Override
					public void getResult(ApiResult<Object> result) {
						Log.e("Project004", "get result : " + result);
						if (result.error != null) {
							failedUpload(result);
						} else {
							// Local pending rows are cleared only after the upload returns no
							// error, so a failed upload keeps them for a retry.
							ClearSyncDataQuest clearSyncDataRequest = new ClearSyncDataQuest(SyncActivity.this);
							clearSyncDataRequest.setCallback(new QuestCallback<Boolean>() {
								@Override
								public void onGetResult(QuestResponse<Boolean> result) {
									if (result.error != null) {
										// If clearing fails, the lock is released and the wait
										// dialog is closed with no message.
										SocketSyncCenter.getInstance().setIsLockBySync(false);
										dismissDialog();
									} else {
										successUpload();
									}
								}
							});
							QuestHelper.shareInstance().getDbQueue().add(clearSyncDataRequest);
						}
					}
				});
		}
	}

	/**
	 * Shows the failure with the result's status code appended. The second button retries the
	 * whole upload with the current needSyncDatas.
	 */
	public void failedUpload(ApiResult result) {
		SocketSyncCenter.getInstance().setIsLockBySync(false);
		dismissDialog();
		String error = getString(R.string.syncronize_failed) + result.statusCode;
		baseDialog = DialogFactory.getInstance().buildFailedDialog(SyncActivity.this, getRatioX(), error,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					updateData();
				}
			});
		showDialog();
	}

	/**
	 * Releases the lock and reloads the pending count before showing the success dialog. That
	 * dialog's second button passes the stored action list to getData.
	 */
	public void successUpload() {
		SocketSyncCenter.getInstance().setIsLockBySync(false);
		initData();
		dismissDialog();
		baseDialog = DialogFactory.getInstance().buildSuccessDialog(SyncActivity.this, getRatioX(), getString(R.string.syncronize_finish),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					getData(GetActionList.load(getApplicationContext()));
				}
			});
		baseDialog.setCancelable(false);
		baseDialog.setCanceledOnTouchOutside(false);
		showDialog();
	}

	@Override
	public float getRatioX() {
		return syncLayout.getRatioX();
	}

	@Override
	public void onSaveDataFinished() {
		super.onSaveDataFinished();
		// Reloads the pending count whenever onSaveDataFinished fires.
		initData();
	}
}
