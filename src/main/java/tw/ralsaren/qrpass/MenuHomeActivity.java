/*
 * Main menu that gates each feature on a selected action (a non-empty cos_id) and on pending
 * unsynchronized records. Connection state from the base class arrives through onCheckConnect. It
 * updates the offline icon and the isSocketConnected flag, which decides whether opening
 * statistics first refreshes data from the server. Any count of unsynced rows above zero sends the
 * user to the sync screen before they can choose an event, log out or, when online, view
 * statistics. The connection callback is registered in onResume and removed in onPause under this
 * class's simple name.
 */
package tw.ralsaren.qrpass;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.layout.MenuHomeLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;

public class MenuHomeActivity extends BaseConnectActivity {
    MenuHomeLayout menuHomeLayout;
    /**
     * Written by onCheckConnect and read by the statistics button. It stays false until the first
     * connection callback arrives.
     */
    boolean isSocketConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseLayout.setBaseRelativeLayout(menuHomeLayout = new MenuHomeLayout());
        registerEvent();
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and removed before super.onPause, keyed by the class's
        // simple name. This keeps only one registration per visible instance of this screen.
        addRegisterCallback(MenuHomeActivity.class.getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        removeRegisterCallback(MenuHomeActivity.class.getSimpleName());
        super.onPause();
    }

    private void registerEvent() {
        menuHomeLayout.signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetActionList getActionList = GetActionList.load(MenuHomeActivity.this.getApplicationContext());
                if (TextUtils.isEmpty(getActionList.cos_id))
                    showFailedDialog(getString(R.string.select_event_first));
                else {
                    startActivity(IntentFactory.getIntentToSearch(MenuHomeActivity.this));
                    overridePendingTransition(0, 0);
                }
            }
        });
        menuHomeLayout.statisticBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetActionList getActionList = GetActionList.load(MenuHomeActivity.this.getApplicationContext());
                if (TextUtils.isEmpty(getActionList.cos_id))
                    showFailedDialog(getString(R.string.select_event_first));
                else {
                    // When online, statistics opens only after a fresh download, and only if no
                    // local rows are waiting to sync. For example, 2 pending rows show the sync
                    // prompt instead. When offline, statistics opens at once from the local data.
                    if (isSocketConnected) {
                        SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(MenuHomeActivity.this.getApplicationContext());
                        int sync = syncronizeDBUtil.getCount();
                        // The count is read and the helper closed before any dialog or download
                        // starts, so no database handle stays open during them.
                        syncronizeDBUtil.close();
                        if (sync > 0)
                            needSyncDialog(sync);
                        else {
                            getData(GetActionList.load(MenuHomeActivity.this.getApplicationContext()), new GetDataCallback() {
                                @Override
                                public void onFinished() {
                                    startActivity(IntentFactory.getIntentToStatistic(MenuHomeActivity.this));
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }
                    } else {
                        startActivity(IntentFactory.getIntentToStatistic(MenuHomeActivity.this));
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });
        menuHomeLayout.syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetActionList getActionList = GetActionList.load(MenuHomeActivity.this.getApplicationContext());
                if (TextUtils.isEmpty(getActionList.cos_id))
                    showFailedDialog(getString(R.string.select_event_first));
                else {
                    startActivity(IntentFactory.getIntentToSync(MenuHomeActivity.this));
                    overridePendingTransition(0, 0);
                }
            }
        });
        menuHomeLayout.reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(IntentFactory.getIntentToErrorReport(MenuHomeActivity.this));
                overridePendingTransition(0, 0);
            }
        });
        // Choosing another event is blocked while local rows are unsynced. With a count of zero it
        // goes to the base class's action-list step.
        menuHomeLayout.selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(MenuHomeActivity.this.getApplicationContext());
                int sync = syncronizeDBUtil.getCount();
                syncronizeDBUtil.close();
                if (sync > 0)
                    needSyncDialog(sync);
                else
                    getActionList();
            }
        });
        // Logout first requires a count of zero unsynced rows, then asks for confirmation. Only
        // the second listener of the success dialog calls logout.
        menuHomeLayout.logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncronizeDBUtil syncronizeDBUtil = new SyncronizeDBUtil(MenuHomeActivity.this.getApplicationContext());
                int sync = syncronizeDBUtil.getCount();
                syncronizeDBUtil.close();
                if (sync > 0)
                    needSyncDialog(sync);
                else {
                    dismissDialog();
                    baseDialog = DialogFactory.getInstance().buildSuccessDialog(MenuHomeActivity.this, menuHomeLayout.getRatioX(), getString(R.string.sure_logout), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            logout();
                        }
                    });
                    showDialog();
                }

            }
        });
    }

    /**
     * Shows the number of unsynced records. Its only button closes the dialog and opens the sync
     * screen, so the blocked action does not continue.
     */
    public void needSyncDialog(int sync) {
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildInfoAlertDialog(MenuHomeActivity.this, menuHomeLayout.getRatioX(), "尚有" + sync + "筆資料未同步", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                startActivity(IntentFactory.getIntentToSync(MenuHomeActivity.this));
                overridePendingTransition(0, 0);
            }
        });
        baseDialog.show();
    }


    /**
     * Back presses are ignored, so the menu cannot be closed with the back button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected synchronized void onCheckConnect(boolean isConnect) {
        menuHomeLayout.offlineImage.setImageResource(isConnect ? R.mipmap.nav_ico_online : R.mipmap.nav_ico_offline);
        menuHomeLayout.offlineImageClick.setOnClickListener(isConnect ? null : netWarningDialog);
        isSocketConnected = isConnect;
    }

    @Override
    public float getRatioX() {
        return menuHomeLayout.getRatioX();
    }

    @Override
    public Activity getThis() {
        return MenuHomeActivity.this;
    }
}
