/*
 * Shows one attendee record passed in as JSON under the "Data" extra, lets the user toggle its
 * check-in state, and opens a separate screen that returns an edited record. The record is held in
 * nowdata. initData redraws the whole screen from it, labelling rows with the column titles read
 * through ColumnDBUtil, and runs again after every change. Checking in goes through setRegi, and
 * cancelling goes through showCancel and then cancelRegi. Both end in updateData, which writes the
 * record through the database queue. Only on success does it save a manual log entry, push the
 * change to socket peers when registered, and redraw. A record returned by the edit screen
 * replaces nowdata and is redrawn the same way.
 */
package tw.ralsaren.qrpass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbobject.logtype.Manual;
import tw.ralsaren.qrpass.db.dbquest.ReplaceDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.layout.SearchDetailLayout;
import tw.ralsaren.qrpass.object.GetColumn;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.SearchDetail;
import tw.ralsaren.qrpass.object.SocketSyncData;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

public class SearchDetailActivity extends BaseConnectActivity {
	/**
	 * Request code that ties the screen started from contentClick to the result handled in
	 * onActivityResult.
	 */
	private static final int COL5_REQUEST_CODE = 5555555;
	SearchDetailLayout searchDetailLayout;
	/**
	 * Record currently shown. It stays null when the activity has no intent, and then initData
	 * draws nothing.
	 */
	GetData nowdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			String data = intent.getStringExtra("Data");
			// An empty or missing "Data" extra closes the screen at once with no transition,
			// before any layout is built.
			if (TextUtils.isEmpty(data)) {
				finish();
				overridePendingTransition(0, 0);
				return;
			}
			Gson gson = new Gson();
			nowdata = gson.fromJson(data, GetData.class);
		}
		searchDetailLayout = new SearchDetailLayout();
		baseLayout.setBaseRelativeLayout(searchDetailLayout);
		registerEvent();
		initData();
		// Posting defers the record's alert dialog until after onCreate returns and the view has
		// been attached.
		baseLayout.post(new Runnable() {
			@Override
			public void run() {
				showAlert();
			}
		});
	}

	public void showAlert() {
		// Only a record with a non-empty alert text gets a dialog. Any open dialog is closed first
		// so baseDialog holds one dialog at a time.
		if (nowdata != null && !TextUtils.isEmpty(nowdata.alert)) {
			dismissDialog();
			baseDialog = DialogFactory.getInstance().buildInfoAlertDialog(SearchDetailActivity.this, searchDetailLayout.getRatioX(), nowdata.alert,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
			baseDialog.show();
		}
	}

	/**
	 * Asks before unchecking. The first button only closes the dialog; the second closes it and
	 * runs cancelRegi.
	 */
	public void showCancel() {
		dismissDialog();
		baseDialog = DialogFactory.getInstance().buildWarningDialog(SearchDetailActivity.this, searchDetailLayout.getRatioX(), "是否取消報到?",
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			},
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					cancelRegi();
				}
			});
		baseDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added here and removed in onPause under the same simple class name, so the callback is
		// active only while the screen is in the foreground.
		addRegisterCallback(SearchDetailActivity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		removeRegisterCallback(SearchDetailActivity.class.getSimpleName());
		super.onPause();
	}

	private void registerEvent() {
		searchDetailLayout.menuImageClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		searchDetailLayout.contentClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult under COL5_REQUEST_CODE.
				startActivityForResult(IntentFactory.getIntentToContent(SearchDetailActivity.this, nowdata), COL5_REQUEST_CODE);
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Rebuilds the screen from nowdata. A column whose stored title is empty is skipped, so the
	 * column table decides which fields appear.
	 */
	private void initData() {
		if (nowdata != null) {
			GetColumn column = null;
			ColumnDBUtil columnDBUtil = new ColumnDBUtil(getApplicationContext());
			try {
				// If reading the column table throws, column stays null and nothing below is
				// drawn. The helper is closed either way.
				column = columnDBUtil.getColumn();
			} catch (Exception e) {
			} finally {
				columnDBUtil.close();
			}
			if (column != null) {
				if (!TextUtils.isEmpty(column.COL2)) {
					searchDetailLayout.selectText.setText(nowdata.COL2);
				}
				if (!TextUtils.isEmpty(column.COL1)) {
					searchDetailLayout.eventText.setText(nowdata.COL1);
				}
				// A positive RegiTime is what marks the record as checked in, and cancelRegi
				// resets it to 0. The button image, its label and its click handler all follow
				// this flag.
				boolean isRegi = (nowdata.RegiTime > 0);
				searchDetailLayout.buttonView.setImageResource(isRegi ? R.mipmap.btn_lightgreen : R.mipmap.btn_deepgreen);
				searchDetailLayout.buttonText.setText(isRegi ? getString(R.string.cancel_checkin) : getString(R.string.register_checkin));
				// Rows are added in a fixed order: COL3, COL4, COL6 through COL16, then the
				// check-in time row, then COL5 last. COL1 and COL2 go to the two header texts
				// instead.
				ArrayList<SearchDetail> datas = new ArrayList<>();
				SearchDetail searchDetail = new SearchDetail();
				if (!TextUtils.isEmpty(column.COL3)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL3;
					searchDetail.detail = nowdata.COL3;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL4)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL4;
					searchDetail.detail = nowdata.COL4;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL6)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL6;
					searchDetail.detail = nowdata.COL6;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL7)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL7;
					searchDetail.detail = nowdata.COL7;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL8)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL8;
					searchDetail.detail = nowdata.COL8;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL9)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL9;
					searchDetail.detail = nowdata.COL9;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL10)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL10;
					searchDetail.detail = nowdata.COL10;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL11)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL11;
					searchDetail.detail = nowdata.COL11;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL12)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL12;
					searchDetail.detail = nowdata.COL12;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL13)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL13;
					searchDetail.detail = nowdata.COL13;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL14)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL14;
					searchDetail.detail = nowdata.COL14;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL15)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL15;
					searchDetail.detail = nowdata.COL15;
					datas.add(searchDetail);
				}
				if (!TextUtils.isEmpty(column.COL16)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL16;
					searchDetail.detail = nowdata.COL16;
					datas.add(searchDetail);
				}
				searchDetail = new SearchDetail();
				searchDetail.title = getString(R.string.checkin_time);
				// RegiTime is epoch milliseconds and is shown to the minute with no seconds, in
				// the device time zone. The row stays empty when the record is not checked in.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Log.e("Project004", "now Time : " + nowdata.RegiTime);
				searchDetail.detail = isRegi ? sdf.format(new Date(nowdata.RegiTime)) : "";
				datas.add(searchDetail);
				if (!TextUtils.isEmpty(column.COL5)) {
					searchDetail = new SearchDetail();
					searchDetail.title = column.COL5;
					searchDetail.detail = nowdata.COL5;
					datas.add(searchDetail);
				}
				// A row becomes tappable only when its trimmed title contains the telephone string
				// and its detail is non-empty. ACTION_DIAL opens the dialer with the number filled
				// in and places no call by itself.
				for (final SearchDetail sd : datas) {
					if (!TextUtils.isEmpty(sd.title.trim())) {
						sd.isTele = sd.title.trim().contains(getString(R.string.telephone));
						if (!TextUtils.isEmpty(sd.detail)) {
							sd.clickRun = sd.isTele ? new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sd.detail));
									startActivity(intent);
								}
							} : null;
						}
					}
				}
				// Reassigned on every redraw, so after a successful toggle the same button
				// switches between checking in and asking to cancel.
				searchDetailLayout.buttonClick.setOnClickListener(isRegi ? cancelClick : setClick);
				searchDetailLayout.adapter.setDatas(datas);
			}
		}
	}

	/**
	 * Field initialisers run at construction, so both listeners exist before onCreate calls
	 * initData.
	 */
	View.OnClickListener cancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showCancel();
		}
	};

	View.OnClickListener setClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setRegi();
		}
	};

	/**
	 * Marks a manual (M) un-check-in: RegiYN becomes "N" and RegiTime becomes 0, which initData
	 * reads as not registered.
	 */
	public void cancelRegi() {
		nowdata.RegiYN = "N";
		nowdata.chkin_type = GetData.CHK_TYPE.M.name();
		nowdata.RegiTime = 0;
		updateData();
	}

	/**
	 * Marks a manual check-in stamped with the current epoch milliseconds, so RegiTime is positive
	 * and initData shows the cancel state.
	 */
	public void setRegi() {
		nowdata.RegiYN = "Y";
		nowdata.chkin_type = GetData.CHK_TYPE.M.name();
		nowdata.RegiTime = System.currentTimeMillis();
		updateData();
	}

	/**
	 * Writes nowdata alone, as a one-element list, through the database write queue. The callback
	 * handles the outcome.
	 */
	public void updateData() {
		ReplaceDataQuest replaceDataQuest = new ReplaceDataQuest(this);
		replaceDataQuest.setCallback(new QuestCallback<Boolean>() {
			@Override
			public void onGetResult(QuestResponse<Boolean> result) {
				// On failure only a toast with the error message appears. nowdata keeps its new
				// values in memory, but the screen is not redrawn.
				if (result.error != null) {
					Toast.makeText(SearchDetailActivity.this, getString(R.string.upload_failed) + result.error.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// The log entry records COL1 as the registration number, the alert, COL5 as
					// the note, and the new RegiYN.
					Manual manual = new Manual();
					manual.RegiSno = nowdata.COL1;
					manual.Alert = nowdata.alert;
					manual.Note = nowdata.COL5;
					manual.RegiYN = nowdata.RegiYN;
					LogFactory.saveLog(getApplicationContext(), LogFactory.buildLog(manual));
					// Peers get the change only while the socket link is registered; otherwise
					// only the local write and the log happen.
					if(SocketSyncCenter.getInstance().isRegistered()) {
						SocketSyncData syncData = new SocketSyncData();
						syncData.COL1 = nowdata.COL1;
						syncData.COL5 = nowdata.COL5;
						syncData.RegiYN = nowdata.RegiYN;
						syncData.RegiTime = nowdata.RegiTime;
						syncData.VCode = nowdata.VCode;
						syncData.chkin_type = nowdata.chkin_type;
						SocketSyncCenter.getInstance().sendPass(syncData);
					}
					// Redraws so the button and the check-in time row reflect the saved state.
					initData();
				}
			}
		});
		ArrayList<GetData> datas = new ArrayList<>();
		datas.add(nowdata);
		replaceDataQuest.setData(datas);
		QuestHelper.shareInstance().getDbQueue().add(replaceDataQuest);
	}

	@Override
	protected void onCheckConnect(boolean isConnect) {
		searchDetailLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
		// When offline, tapping the icon opens the network warning dialog; when online, the
		// handler is cleared.
		searchDetailLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer carrying a parsable record replaces nowdata. Any other answer
		// leaves the current record on screen.
		if(requestCode == COL5_REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				String json = data.getStringExtra("Data");
				Gson gson = new Gson();
				final GetData getData = gson.fromJson(json, GetData.class);
				if(getData != null) {
					nowdata = getData;
					initData();
				}
			}
		}
	}
}
