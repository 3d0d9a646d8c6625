/*
 * Runs the check-in list, statistics, sync and error-report screens against a server state that
 * the test controls. Every test starts from a reset app logged in online to event 0, with one of
 * three people checked in. Pending upload rows are added through `MenuHomeTest.pending` and
 * counted through SyncronizeDBUtil. A failed upload is forced by changing the first account's
 * password on the server with `withPassword`. Restoring the default state before pressing retry
 * then lets the upload go through.
 */
package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;
import static tw.ralsaren.qrpass.MenuHomeTest.pending;
import static tw.ralsaren.qrpass.MenuHomeTest.serverPerson;

import android.app.Dialog;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

/** The check-in list, statistics, sync and error report screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    MenuHomeActivity menu;

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
        menu = MenuHomeTest.openOnlineMenu(0);
    }

    <T extends android.app.Activity> T open(Class<T> type) {
        // Builds the screen from an intent whose source is the logged-in menu, the same way the
        // menu's buttons start it.
        return Robolectric.buildActivity(type, new Intent(menu, type)).setup().get();
    }

    static JSONObject withPassword(String password) throws Exception {
        JSONObject state = serverData();
        // Changing the first account's password on the server makes uploads from this device fail,
        // which the screens report as status code 1.
        state.getJSONArray("accounts").getJSONObject(0).put("PWD", password);
        return state;
    }

    @Test
    public void checkInListShowsFiltersAndOpensThePerson() {
        menu.menuHomeLayout.signBtn.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        SearchActivity list = open(SearchActivity.class);
        // All three people of the event are listed. The counter shows one already checked in out
        // of a total of 3.
        await(() -> list.searchLayout.searchAdapter.getCount() == 3);
        await(() -> "1".equals(list.searchLayout.countText.getText().toString()));
        assertEquals(" / 3", list.searchLayout.totalText.getText().toString());

        // The search box filters the adapter. One query leaves only P002, and another leaves only
        // P003.
        list.searchLayout.searchEdit.setText("業務");
        await(() -> list.searchLayout.searchAdapter.getCount() == 1);
        assertEquals("P002", list.searchLayout.searchAdapter.getItem(0).COL1);
        list.searchLayout.searchEdit.setText("0933");
        await(() -> list.searchLayout.searchAdapter.getCount() == 1 && "P003".equals(list.searchLayout.searchAdapter.getItem(0).COL1));

        shadowOf(list.searchLayout.listView).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the chosen person as JSON in the "Data" extra. The click is
        // also written to the action log as a "SearchClick" entry.
        assertTrue(detail.getStringExtra("Data").contains("\"COL1\":\"P003\""));
        await(() -> new LogDBUtil(list).getAllItemToString().contains("\"ActionType\":\"SearchClick\""));
    }

    @Test
    public void refreshUploadsPendingRowsWithRetryOnFailureThenDownloads() throws Exception {
        SearchActivity list = open(SearchActivity.class);
        await(() -> list.searchLayout.searchAdapter.getCount() == 3);
        pending(list, "P001");
        setServerState(withPassword("changed"));
        list.searchLayout.refreshData.performClick();
        // The failed upload leaves the pending row in place, so the retry still has it to send.
        Dialog failed = awaitDialog("同步失敗，狀態碼：1");
        assertEquals(1, new SyncronizeDBUtil(list).getCount());

        setServerState(null);
        click(failed, "重試");
        // Once the retry succeeds, the pending table is emptied and the server row shows the
        // check-in. The following download raises the local count from 1 to 2.
        await(() -> new SyncronizeDBUtil(list).getCount() == 0);
        assertEquals("Y", serverPerson("C101", "P001").getString("RegiYN"));
        await(() -> "2".equals(list.searchLayout.countText.getText().toString()));
    }

    @Test
    public void statisticsDownloadsFirstWhenOnlineAndShowsTheCounts() throws Exception {
        // Another device checked P002 in on the server: the statistics download brings it.
        JSONObject state = serverData();
        // P002 is checked in only on the server. Opening statistics while online downloads first,
        // so "already" shows 2 people and "still needed" shows 1.
        state.getJSONObject("people").getJSONArray("C101").getJSONObject(1).put("RegiYN", "Y").put("RegiTime", 1767225600000L);
        setServerState(state);
        menu.menuHomeLayout.statisticBtn.performClick();
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(StatisticActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        StatisticActivity stats = open(StatisticActivity.class);
        await(() -> "2 人".equals(stats.statisticLayout.alreadyCell.personCountText.getText().toString()));
        assertEquals("1 人", stats.statisticLayout.needCell.personCountText.getText().toString());

        // With a row still waiting for upload, the statistics button shows a dialog giving the
        // number of unsynced rows (1 here).
        pending(menu, "P001");
        menu.menuHomeLayout.statisticBtn.performClick();
        awaitDialog("尚有1筆資料未同步");
    }

    @Test
    public void aDownloadThatCannotBeStoredKeepsThePeopleAlreadyThere() throws Exception {
        JSONObject state = serverData();
        // A JSON null inside the people array makes the downloaded data impossible to store. The
        // three people already on the device must remain afterwards.
        state.getJSONObject("people").getJSONArray("C101").put(JSONObject.NULL);
        setServerState(state);
        menu.menuHomeLayout.statisticBtn.performClick();
        await(() -> !SocketSyncCenter.getInstance().isLockBySync());
        assertEquals(3, new DataDBUtil(menu).getCount());
    }

    @Test
    public void syncUploadsPendingRowsAndOffersTheDownloadOrShowsTheFailure() throws Exception {
        pending(menu, "P001");
        pending(menu, "P002");
        SyncActivity sync = open(SyncActivity.class);
        await(() -> "2".equals(sync.syncLayout.numberText.getText().toString()));

        setServerState(withPassword("changed"));
        sync.syncLayout.buttonClick.performClick();
        Dialog failed = awaitDialog("同步失敗，狀態碼：1");
        setServerState(null);
        click(failed, "重試");
        // After the retried upload succeeds, the user is offered a new download. Accepting it
        // leaves all three people registered: the one checked in before plus the two uploaded
        // rows.
        click(awaitDialog("同步完成，是否重新下載資料?"), "確定");
        await(() -> new SyncronizeDBUtil(sync).getCount() == 0 && shownDialog() == null);
        assertEquals("Y", serverPerson("C101", "P002").getString("RegiYN"));
        await(() -> new DataDBUtil(sync).getRegisterCount() == 3);
    }

    @Test
    public void rowsOnceUploadedAreNotCountedOrSentAgain() throws Exception {
        pending(menu, "P001");
        SyncActivity sync = open(SyncActivity.class);
        await(() -> "1".equals(sync.syncLayout.numberText.getText().toString()));
        sync.syncLayout.buttonClick.performClick();
        // The download is declined, yet the counter still drops to 0. A second press then finds
        // nothing to send and shows no dialog.
        click(awaitDialog("同步完成，是否重新下載資料?"), "取消");
        await(() -> "0".equals(sync.syncLayout.numberText.getText().toString()));
        sync.syncLayout.buttonClick.performClick();
        settle(300);
        assertNull(shownDialog());
    }

    @Test
    public void errorReportNeedsADescriptionThenSendsTheLogAndClearsIt() throws Exception {
        ErrorReportActivity report = open(ErrorReportActivity.class);
        // An empty description is refused with a toast and nothing is sent.
        report.errorReportLayout.sendText.performClick();
        assertEquals("請輸入問題描述", ShadowToast.getTextOfLatestToast());
        settle(300);
        // The log size is read after the settle so that the count matches the number the success
        // dialog reports. After sending, the server holds the memo and the local log is emptied to
        // "[]".
        int logged = new JSONArray(new LogDBUtil(report).getAllItemToString()).length();

        report.errorReportLayout.editText.setText("掃描後畫面沒有反應");
        report.errorReportLayout.sendText.performClick();
        awaitDialog("已收到回報，共 " + logged + " 筆紀錄");
        JSONObject sent = serverState().getJSONArray("reports").getJSONObject(0);
        assertEquals("掃描後畫面沒有反應", sent.getString("memo"));
        await(() -> "[]".equals(new LogDBUtil(report).getAllItemToString()));
    }
}
