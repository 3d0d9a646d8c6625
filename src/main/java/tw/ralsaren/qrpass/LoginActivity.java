/*
 * Runs the sign-in screen: it collects an action code, user name and password, logs in, and then
 * downloads the event data. Startup first runs the version check and then checks for a saved
 * session, which jumps straight to the menu. A manual login saves the credentials, replaces the
 * stored column rows and continues through the base class's action-list step. The getData override
 * downloads records with the saved credentials, hands them to a queued database quest, and opens
 * the menu once that quest succeeds. The socket sync lock is held from the start of getData until
 * the download or the database write ends.
 */
package tw.ralsaren.qrpass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.dbobject.logtype.LogFactory;
import tw.ralsaren.qrpass.db.dbquest.RefreshAllDataQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestCallback;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestResponse;
import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.layout.LoginLayout;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetColumn;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.util.ApiFactory;
import tw.ralsaren.qrpass.util.DialogFactory;
import tw.ralsaren.qrpass.util.IntentFactory;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.parser.ApiResult;
import tw.ralsaren.qrpass.util.parser.ApiResultCallback;

public class LoginActivity extends BaseActivity {
    LoginLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment inside the call keeps a reference to the layout, so later handlers can
        // read its fields and buttons and its ratio.
        baseLayout.setBaseRelativeLayout(loginLayout = new LoginLayout());
        // Listeners are attached before the version check starts, so the button is already wired
        // if the check shows a dialog or takes time.
        registerEvent();
        CheckAppVersion(new Runnable() {
            @Override
            public void run() {
                // The saved-session check is passed to CheckAppVersion as its continuation rather
                // than being called directly, so it runs on the version check's terms.
                checkIsLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void checkIsLogin(){
        GetActionList getActionList = GetActionList.load(getApplicationContext());
        LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        ColumnDBUtil columnDBUtil = new ColumnDBUtil(getApplicationContext());
        try {
            // All three conditions must hold to skip the login form: at least one stored column
            // row, a non-empty saved password and a selected action with a non-empty cos_id. For
            // example, a count of 3 with a password but an empty cos_id leaves the user on the
            // login screen. Any exception is swallowed, so a failed check also leaves the user
            // here.
            if (columnDBUtil.getCount() > 0
                    && !TextUtils.isEmpty(loginUserData.password)
                    && !TextUtils.isEmpty(getActionList.cos_id))
                turnToMenu();
        } catch (Exception e) {

        } finally {
            // The column database helper is closed in finally, so it is released whether the check
            // passes, fails or throws.
            columnDBUtil.close();
        }
    }

    /**
     * Fields are checked in order: action code, password, user name. Only the first empty one is
     * reported, both in a failure dialog and in the error log, and no request is sent until all
     * three have text.
     */
    private void registerEvent() {
        loginLayout.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Editable objects are captured rather than their strings. toString runs
                // inside the response callback, so the saved values are whatever the fields hold
                // when the response arrives.
                final Editable actionId = loginLayout.codeEdit.getText();
                final Editable password = loginLayout.passEdit.getText();
                final Editable userId = loginLayout.nameEdit.getText();
                if (TextUtils.isEmpty(actionId)) {
                    showFailedDialog(getString(R.string.input_action_number));
                    LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.input_action_number));
                } else if (TextUtils.isEmpty(password)) {
                    showFailedDialog(getString(R.string.input_password));
                    LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.input_password));
                } else if (TextUtils.isEmpty(userId)) {
                    showFailedDialog(getString(R.string.input_user_name));
                    LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.input_user_name));
                } else {

                    ApiFactory.loginAndGetColumn(LoginActivity.this, actionId.toString(), userId.toString(), password.toString(), new ApiResultCallback<GetColumn>() {
                        @Override
                        public void getResult(ApiResult<GetColumn> result) {
                            Log.e("Project004", "get column result : " + (result.error == null));
                            if (result.error != null) {
                                LogFactory.saveErrorLog(getApplicationContext(), getString(R.string.login_failed) + result.error.getMessage());
                                // Any open dialog is dismissed before baseDialog is replaced, so
                                // the old one is not left on screen without a reference. The early
                                // return keeps the credentials and column table unchanged when
                                // login fails.
                                dismissDialog();
                                baseDialog = DialogFactory.getInstance().buildFailedAlertDialog(LoginActivity.this, loginLayout.getRatioX(), getString(R.string.login_failed) + ":" + result.error.getMessage(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dismissDialog();
                                    }
                                });
                                showDialog();
                                return;
                            }

                            // Credentials are saved only after a successful response. getData
                            // later reloads them from storage instead of reading the form.
                            LoginUserData loginUserData = new LoginUserData();
                            loginUserData.actionId = actionId.toString();
                            loginUserData.userName = userId.toString();
                            loginUserData.password = password.toString();
                            loginUserData.save(getApplicationContext());
                            Log.e("Project004", "get column result : " + result.result.COL1);

                            ColumnDBUtil columnDBUtil = new ColumnDBUtil(getApplicationContext());
                            try {
                                // The delete comes before the insert, so only the column set from
                                // this login remains stored. That stored set is what checkIsLogin
                                // counts on the next start.
                                columnDBUtil.deleteAll();
                                columnDBUtil.insert(result.result);

                                // The flow continues into the base class's action-list step only
                                // if the column rows were written. A database exception shows a
                                // failure dialog instead.
                                getActionList();
                            } catch (Exception e) {
                                showFailedDialog(getString(R.string.login_failed) + ":" + e.getMessage());
                            } finally {
                                columnDBUtil.close();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Receives the chosen action item and downloads its data. The login response is not reused
     * here; the call sends the stored action code, user name and password together with
     * item.cos_id.
     */
    @Override
    public void getData(GetActionList item) {
        // The sync lock is set before the request. Every outcome below clears it again: a download
        // error, a database error or success.
        SocketSyncCenter.getInstance().setIsLockBySync(true);
        Log.e("Project004","Start Get Data");
        dismissDialog();
        baseDialog = DialogFactory.getInstance().buildHintDialog(getThis(), getRatioX(), getString(R.string.loading));
        // The loading dialog cannot be cancelled or dismissed by touch, so the user cannot leave
        // while the download and the write are in progress.
        baseDialog.setCancelable(false);
        baseDialog.setCanceledOnTouchOutside(false);
        showDialog();
        final LoginUserData loginUserData = LoginUserData.loadData(getApplicationContext());
        ApiFactory.loginAndGetDataWithActionId(getApplicationContext(), loginUserData.actionId, loginUserData.userName, loginUserData.password, item.cos_id, new ApiResultCallback<ArrayList<GetData>>() {
            @Override
            public void getResult(ApiResult<ArrayList<GetData>> result) {
                Log.e("Project004", "get data : " + (result.error == null));
                if (result.error != null) {
                    Log.e("Project004", "get data error:" + result.error.toString());
                    SocketSyncCenter.getInstance().setIsLockBySync(false);
                    showFailedDialog(getString(R.string.loading_failed) + result.error.getMessage());
                } else {
                    Log.e("Project004", "get data : " + result.result.size());
                    // The downloaded list goes into a quest on the shared database queue instead
                    // of being written here. The result arrives later through the QuestCallback.
                    RefreshAllDataQuest quest = new RefreshAllDataQuest(getApplicationContext());
                    quest.setData(result.result);
                    quest.setCallback(new QuestCallback<Boolean>() {
                        @Override
                        public void onGetResult(QuestResponse<Boolean> result) {
                            // On a database error the loading dialog is closed and the error is
                            // only logged. The user stays on this screen with no message.
                            if (result.error != null) {
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                dismissDialog();
                                Log.e("Project004", "insert data error : " + result.error.toString());
                            } else {
                                dismissDialog();
                                SocketSyncCenter.getInstance().setIsLockBySync(false);
                                // The menu opens only after the quest reports success, through the
                                // onSaveDataFinished override below.
                                onSaveDataFinished();
                            }
                        }
                    });
                    QuestHelper.shareInstance().getDbQueue().add(quest);

                }

            }
        });
    }

    @Override
    public float getRatioX() {
        // Dialogs built by the base class size themselves with the login layout's ratio.
        return loginLayout.getRatioX();
    }

    @Override
    public void onSaveDataFinished(){
        // The base-class handling runs first, then navigation to the menu.
        super.onSaveDataFinished();
        turnToMenu();
    }

    /**
     * Opens the menu with no transition animation. This activity is not finished, so it stays in
     * the back stack.
     */
    public void turnToMenu() {
        startActivity(IntentFactory.getIntentToMenuHome(LoginActivity.this));
        overridePendingTransition(0, 0);
    }

    /**
     * Back presses are ignored, so the login screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed() {

    }

}
