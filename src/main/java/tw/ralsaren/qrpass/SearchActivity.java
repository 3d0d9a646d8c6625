/*
 * Shows a searchable list of records loaded from a local database through queued quests, together
 * with record counts, a live text filter, two QR-scan entry points and a manual sync button. Each
 * quest reports back through a callback that writes into allDatas and the layout's adapter.
 * allDatas keeps the last unfiltered result, so clearing the search text can restore the full list
 * without a new query. onResume and the socket-sync callback both reload the data, choosing the
 * full list or the filtered list by whether searchString is empty. The sync button chains a
 * pending-data read, an upload, a local clear and a reload, holding the SocketSyncCenter lock
 * while the upload runs.
 */
package tw.ralsaren.qrpass;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbobject.DataDbStatistic;
import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbobject.logtype.SearchClick;
import tw.ralsaren.qrpass.db.dbquest.ClearSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest.LikeDataByParamsQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchDataQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchDataStatisticQuest;
import tw.ralsaren.qrpass.db.dbquest.SearchSyncDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.layout.SearchLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.object.SyncData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;

public class SearchActivity extends BaseConnectActivity {
    /**
     * Two distinct request codes let onRequestPermissionsResult and onActivityResult tell the
     * camera-permission reply apart from the scan screen's result.
     */
    private static final int QR_PERMISSIONS_REQUEST_CAMERA = 39081608;
    private static final int QR_SEARCH_REQUESTCODE = 39081607;

    SearchLayout searchLayout;

    /**
     * Filled only by initData's callback, which clears it and then adds all rows; afterTextChanged
     * hands it back to the adapter when the text becomes empty.
     */
    ArrayList<GetData> allDatas = new ArrayList<>();

    /**
     * Set to 1 by qrSearch and to 2 by speedQrSearch, then passed to IntentFactory when the scan
     * screen opens. It is kept in a field because on the permission path the screen opens later,
     * in onRequestPermissionsResult, which must still see the button's value.
     */
    int selecttype = 1;
    /**
     * Empty means no filter is active; onResume and syncCallback read it to choose between
     * initData and initDataByParams.
     */
    String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchLayout = new SearchLayout();
        baseLayout.setBaseRelativeLayout(searchLayout);

        registerEvent();

        // Registered under the class's simple name, the same key that onResume registers again and
        // onPause removes.
        addRegisterCallback(SearchActivity.class.getSimpleName());

        GetActionList getActionList = GetActionList.load(getApplicationContext());
        String title = getActionList.cos_name;
        // Titles longer than 9 characters are cut to their first 7 characters plus "...". For
        // example, a 12-character name becomes 7 + 3 = 10 characters, while a name of exactly 9
        // characters is shown unchanged.
        if (title.length()>9)
            title = title.substring(0, 7) + "...";
        searchLayout.title.setText(""+title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        addRegisterCallback(SearchActivity.class.getSimpleName());
        // The same syncCallback field is passed on every resume, so the socket-sync notification
        // reloads the list the same way onResume does.
        addSocketSyncFinished(SearchActivity.class.getSimpleName(), syncCallback);

        // Restores the view that matches the current search text, so returning from the detail or
        // scan screen keeps the filter the user typed.
        if (TextUtils.isEmpty(searchString)) {
            initData();
        } else {
            initDataByParams(searchString);
        }
    }

    @Override
    protected void onPause() {
        removeRegisterCallback(SearchActivity.class.getSimpleName());
        super.onPause();
    }

    public Activity getThis() { return this; }

    @Override
    public float getRatioX() {
        return this.searchLayout.getRatioX();
    }

    /**
     * When offline, tapping the icon opens netWarningDialog; when online, the listener is set to
     * null so taps do nothing.
     */
    protected void onCheckConnect(boolean isConnect) {
        searchLayout.offlineImage.setImageResource(isConnect?R.mipmap.nav_ico_online:R.mipmap.nav_ico_offline);
        searchLayout.offlineImageClick.setOnClickListener(isConnect?null:netWarningDialog);
    }

    @Override
    public void onSaveDataFinished() {
        super.onSaveDataFinished();
        this.searchString = "";
        this.searchLayout.searchEdit.setText(this.searchString);

        this.searchLayout.searchHintView.setVisibility(View.VISIBLE);

        initData();
    }

    /**
     * Reads pending sync rows on the load queue. If there are none, it goes straight to getData.
     * Otherwise it uploads them as JSON, clears them locally on success, and then calls getData.
     * On upload failure the user can retry, which restarts this whole chain.
     */
    private void syncAndUploadData() {
        SearchSyncDataQuest searchSyncDataRequest = new SearchSyncDataQuest(this);
        searchSyncDataRequest.setCallback(new QuestCallback<ArrayList<SyncData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<SyncData>> result) {
                if (result.error != null) {
                    Log.e("Project004", "讀取資料失敗");
                } else {
                    ArrayList<SyncData> needSyncDatas = new ArrayList<>();
                    needSyncDatas.addAll(result.result);
                    // No pending rows means nothing to upload, so it skips the lock and dialog and
                    // calls getData with the stored action list.
                    if (needSyncDatas.size() <= 0) {
                        SearchActivity.this.getData(
                                GetActionList.load(SearchActivity.this.getApplicationContext()));
                    } else {
                        // The lock is set before the upload starts. It is released on the
                        // upload-failure branch, or once the clear quest answers, whether that
                        // clear succeeded or not.
                        SocketSyncCenter.getInstance().setIsLockBySync(true);
                        LoginUserData loginUserData = LoginUserData.loadData(
                                getApplicationContext());
                        GetActionList actionList = GetActionList.load(getApplicationContext());

                        Gson gson = new Gson();
                        // The copied pending rows are serialized by Gson into one JSON string,
                        // which is the payload UploadData sends together with the stored login
                        // fields and the action's cos_id.
                        String json = gson.toJson(needSyncDatas);
                        SearchActivity.this.dismissDialog();
                        // Any open dialog is dismissed first so baseDialog can be replaced. Making
                        // the hint non-cancelable keeps the user on the wait screen until a
                        // callback dismisses it.
                        SearchActivity.this.baseDialog = DialogFactory.getInstance().buildHintDialog(SearchActivity.this, SearchActivity.this.getRatioX(), getString(R.string.wait_syncronize));
                        SearchActivity.this.baseDialog.setCanceledOnTouchOutside(false);
                        SearchActivity.this.baseDialog.setCancelable(false);
                        SearchActivity.this.showDialog();
                        ApiFactory.UploadData(
                                getApplicationContext(),
                                loginUserData.actionId,
                                loginUserData.userName,
                                loginUserData.password,
                                actionList.cos_id,
                                json,
                                new ApiResultCallback<Object>() {
                                    @Override
                                    public void getResult(ApiResult<Object> result) {
                                        Log.e("Project004", "get result : " + result);
                                        if (result.error != null) {
                                            SocketSyncCenter.getInstance().setIsLockBySync(false);
                                            SearchActivity.this.dismissDialog();
                                            // The message appends the HTTP status code from the
                                            // result. The first button only closes the dialog; the
                                            // second closes it and runs syncAndUploadData again
                                            // from the pending-data read.
                                            SearchActivity.this.baseDialog = DialogFactory.getInstance().buildFailedDialog(
                                                    SearchActivity.this,
                                                    SearchActivity.this.getRatioX(),
                                                    SearchActivity.this.getString(R.string.syncronize_failed) + result.statusCode,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            SearchActivity.this.dismissDialog();
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            SearchActivity.this.dismissDialog();
                                                            SearchActivity.this.syncAndUploadData();
                                                        }
                                                    });
                                            SearchActivity.this.showDialog();
                                        } else {
                                            // After a successful upload the local pending rows are
                                            // cleared through the DB queue rather than the load
                                            // queue. getData runs only if that clear succeeds; on
                                            // a clear error the dialog is simply dismissed.
                                            ClearSyncDataQuest clearSyncDataRequest = new ClearSyncDataQuest(SearchActivity.this);
                                            clearSyncDataRequest.setCallback(new QuestCallback<Boolean>() {
                                                @Override
                                                public void onGetResult(QuestResponse<Boolean> result) {
                                                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                                                    if (result.error != null) {
                                                        SearchActivity.this.dismissDialog();
                                                    } else {
                                                        SearchActivity.this.dismissDialog();
                                                        SearchActivity.this.getData(
                                                                GetActionList.load(SearchActivity.this.getApplicationContext()));
                                                    }
                                                }
                                            });
                                            QuestHelper.shareInstance().getDbQueue().add(clearSyncDataRequest);
                                        }
                                    }
                                });
                    }
                }
            }
        });
        // The chain's first step goes on the load queue, the same queue the list and count quests
        // use.
        QuestHelper.shareInstance().getDbLoadQueue().add(searchSyncDataRequest);
    }

    //初始化型態
    private void initDataByParams(String searchString) {
        this.initStatic();
        this.likeByParams(searchString, searchString);
    }

    private void initStatic() {

        SearchDataStatisticQuest searchDataStatisticRequest = new SearchDataStatisticQuest(SearchActivity.this);
        searchDataStatisticRequest.setCallback(new QuestCallback<DataDbStatistic>() {
            @Override
            public void onGetResult(QuestResponse<DataDbStatistic> result) {
                if (result.error == null) {
                    // On success the layout receives the total and the registered count. On error
                    // the previous numbers stay on screen and nothing is logged.
                    SearchActivity.this.searchLayout.setData(result.result.total, result.result.registerCount);
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(searchDataStatisticRequest);
    }


    private void initData() {
        Log.e("Project004", "init searchData");
        this.initStatic();

        SearchDataQuest searchDataRequest = new SearchDataQuest(this);
        searchDataRequest.setCallback(new QuestCallback<ArrayList<GetData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<GetData>> result) {
                if (result.error != null) {
                    Log.e("Project004", "init searchData error : " + result.error);
                } else {
                    // Clear followed by addAll keeps allDatas as the activity's own list. The
                    // adapter receives the query's list object itself.
                    SearchActivity.this.allDatas.clear();
                    SearchActivity.this.allDatas.addAll(result.result);
                    SearchActivity.this.searchLayout.searchAdapter.setAllDatas(result.result);
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(searchDataRequest);
    }

    private void registerEvent() {
        this.searchLayout.menuImageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen with no transition animation, matching every other navigation
                // in this activity.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        this.searchLayout.qrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecttype = 1;
                // From Android M onward, camera access is a runtime permission, so the check may
                // delay the scan screen. On older versions it is granted at install, so the screen
                // opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    startActivityForResult(IntentFactory.getIntentToQrSearch(SearchActivity.this,
                            selecttype), QR_SEARCH_REQUESTCODE);
                    overridePendingTransition(0, 0);
                }
            }
        });

        this.searchLayout.speedQrSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecttype = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    startActivityForResult(IntentFactory.getIntentToQrSearch(SearchActivity.this,
                            selecttype), QR_SEARCH_REQUESTCODE);
                    overridePendingTransition(0, 0);
                }
            }
        });

        this.searchLayout.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is taken from the adapter, not from allDatas, so it matches the
                // filtered list on screen. Its COL1 is logged as RegiSno before the detail screen
                // opens.
                GetData data = SearchActivity.this.searchLayout.searchAdapter.getItem(position);
                SearchClick searchClick = new SearchClick();
                searchClick.RegiSno = data.COL1;
                LogFactory.saveLog(
                    getApplicationContext(),
                    LogFactory.buildLog(searchClick));

                startActivity(IntentFactory.getIntentToSearchDetail(SearchActivity.this, data));
                overridePendingTransition(0, 0);
            }
        });

        this.searchLayout.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change stores the text and queues a new like-query. The adapter
                // is replaced whenever that query's callback arrives.
                if (s != null && s.length()>0) {
                    SearchActivity.this.searchLayout.searchHintView.setVisibility(View.GONE);
                    SearchActivity.this.searchString = s.toString();

                    Log.e("Project004", "search string : " + searchString);

                    SearchActivity.this.likeByParams(SearchActivity.this.searchString, SearchActivity.this.searchString);

                } else {
                    // Empty text restores the cached unfiltered list with no query and shows the
                    // hint again.
                    Log.e("Project004", "search string <=0");
                    SearchActivity.this.searchString = "";
                    SearchActivity.this.searchLayout.searchAdapter.setAllDatas(SearchActivity.this.allDatas);

                    SearchActivity.this.searchLayout.searchHintView.setVisibility(View.VISIBLE);
                }
            }
        });

        this.searchLayout.refreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchActivity.this.syncAndUploadData();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The activity finishes only when the scan screen returns resultCode -2; any other result
        // leaves this screen open.
        if (QR_SEARCH_REQUESTCODE == requestCode && -2 == resultCode) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * If the camera is already granted, the scan screen opens. If not, either a rationale dialog
     * is shown first or the system request is made directly. A granted request continues in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {


                // Accepting triggers the system permission request. Cancelling finishes this
                // activity rather than just closing the dialog.
                AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.usecameraneed_permission)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.CAMERA}, QR_PERMISSIONS_REQUEST_CAMERA);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, QR_PERMISSIONS_REQUEST_CAMERA);

            }
        } else {

            // Permission is already granted, so the scan screen opens using the selecttype set by
            // the button that called this.
            startActivityForResult(IntentFactory.getIntentToQrSearch(this,
                    selecttype), QR_SEARCH_REQUESTCODE);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case QR_PERMISSIONS_REQUEST_CAMERA: {
                // An empty result array is treated as denial, so the user sees the toast and stays
                // on the list.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(IntentFactory.getIntentToQrSearch(this,
                            selecttype), QR_SEARCH_REQUESTCODE);
                    overridePendingTransition(0, 0);

                } else {
                    Toast.makeText(this, R.string.camera_canceled, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * id and name are set as separate patterns on the quest. On error only a log line is written
     * and the adapter keeps its current rows.
     */
    public void likeByParams(String id, String name) {
        LikeDataByParamsQuest likeDataByParamsQuest = new LikeDataByParamsQuest(this.getApplicationContext());
        likeDataByParamsQuest.setLikeId(id);
        likeDataByParamsQuest.setLikeName(name);
        likeDataByParamsQuest.setCallback(new QuestCallback<ArrayList<GetData>>() {
            @Override
            public void onGetResult(QuestResponse<ArrayList<GetData>> result) {
                if (result.error != null) {
                    Log.e("Project004", "search error :" + result.error.toString());
                } else {
                    // Only the adapter is updated, so allDatas keeps the unfiltered rows that
                    // clearing the text restores.
                    SearchActivity.this.searchLayout.searchAdapter.setAllDatas(result.result);
                }
            }
        });
        QuestHelper.shareInstance().getDbLoadQueue().add(likeDataByParamsQuest);
    }

    SocketSyncCenter.SocketSyncCallback syncCallback = new SocketSyncCenter.SocketSyncCallback() {
        @Override
        public void onSocketSyncFinished() {
            // Reads searchString when the sync finishes, not when the callback was registered, so
            // the reload matches whatever filter is active at that moment.
            if (TextUtils.isEmpty(SearchActivity.this.searchString)) {
                SearchActivity.this.initData();
            } else {
                SearchActivity.this.initDataByParams(searchString);
            }
        }
    };
}
