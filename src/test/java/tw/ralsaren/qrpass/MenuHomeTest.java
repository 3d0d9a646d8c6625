package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.LoginUserData;
import tw.ralsaren.qrpass.util.SocketSyncCenter;

@RunWith(RobolectricTestRunner.class)
public class MenuHomeTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
    }

    static int iconOf(ImageView view) {
        // The resource id the drawable was created from tells which icon the image shows, online
        // or offline.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Logs in, picks the event at index and opens the menu as the login screen does. */
    static MenuHomeActivity openMenu(int index) {
        LoginActivity login = LoginTest.logIn(index);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MenuHomeActivity.class, next).setup().get();
    }

    /** Opens the menu as above and waits until the device is registered on the event and synced. */
    static MenuHomeActivity openOnlineMenu(int index) {
        return openOnlineMenuController(index).get();
    }

    static ActivityController<MenuHomeActivity> openOnlineMenuController(int index) {
        ActivityController<MenuHomeActivity> controller = Robolectric.buildActivity(MenuHomeActivity.class,
                shadowOf(LoginTest.logIn(index)).getNextStartedActivity()).setup();
        await(() -> SocketSyncCenter.getInstance().isRegistered());
        // The 500 ms settle comes before the lock check, so a download that begins after
        // registration is waited for as well.
        settle(500);
        await(() -> !SocketSyncCenter.getInstance().isLockBySync());
        return controller;
    }

    /** Marks the person checked in locally and queues the row for sync, as a check-in does. */
    static void pending(android.content.Context menu, String id) {
        DataDBUtil data = new DataDBUtil(menu);
        GetData person = data.searchByID(id);
        person.RegiYN = "Y";
        person.RegiTime = System.currentTimeMillis();
        person.chkin_type = "M";
        // Deleting and inserting again replaces the stored row with the changed copy.
        data.delete(id);
        data.insert(person);
        // This queued row is what the refusals and the closed-event upload below count and send.
        new SyncronizeDBUtil(menu).insert(person, "1");
    }

    static JSONObject serverPerson(String cosId, String id) throws Exception {
        // Looks in the people array of the given course and matches on COL1. An unknown id gives
        // null, and an unknown course throws from getJSONArray.
        JSONArray people = serverState().getJSONObject("people").getJSONArray(cosId);
        for (int i = 0; i < people.length(); i++) {
            if (id.equals(people.getJSONObject(i).getString("COL1"))) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void openEventConnectsRegistersAndShowsOnline() {
        MenuHomeActivity menu = openMenu(0);
        await(() -> SocketSyncCenter.getInstance().isRegistered() && menu.isSocketConnected);
        settle(300);
        assertEquals(R.mipmap.nav_ico_online, iconOf(menu.menuHomeLayout.offlineImage));
    }

    @Test
    public void offlineIconOpensTheNetworkWarningWhoseRetryConnectsAgain() throws Exception {
        MenuHomeActivity menu = openOnlineMenu(0);
        // The device leaves the event and the account is withdrawn on the server meanwhile.
        JSONObject state = serverData();
        // Changing the first account's UID withdraws the staff login on the server, so the retry
        // below is refused.
        state.getJSONArray("accounts").getJSONObject(0).put("UID", "gone");
        setServerState(state);
        // Unregistering drops the device from the event, which turns the menu's icon offline.
        SocketSyncCenter.getInstance().sendUnRegister();
        await(() -> !menu.isSocketConnected);
        assertEquals(R.mipmap.nav_ico_offline, iconOf(menu.menuHomeLayout.offlineImage));

        menu.menuHomeLayout.offlineImageClick.performClick();
        click(awaitDialog("提示"), "確定");
        // Confirming the prompt sends a retry, and the server answers with the
        // unauthorised-account message; the menu stays offline.
        click(awaitDialog("帳號未授權"), "確認");
        assertFalse(menu.isSocketConnected);

        // After setServerState(null), the same retry path registers again and brings back the
        // online icon.
        setServerState(null);
        menu.menuHomeLayout.offlineImageClick.performClick();
        click(awaitDialog("提示"), "確定");
        await(() -> SocketSyncCenter.getInstance().isRegistered() && menu.isSocketConnected);
        settle(300);
        assertEquals(R.mipmap.nav_ico_online, iconOf(menu.menuHomeLayout.offlineImage));
    }

    @Test
    public void closedEventShowsMessageUploadsPendingRowsAndLogsOut() throws Exception {
        // Index 2 is the closed event, course C103, whose message shows as the menu opens.
        MenuHomeActivity menu = openMenu(2);
        Dialog closed = awaitDialog("活動已結束");
        // The row is queued while the message is open, so confirming it has one pending row to
        // upload before logging out.
        pending(menu, "D001");
        click(closed, "確認");
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Y", serverPerson("C103", "D001").getString("RegiYN"));
        assertEquals(0, new DataDBUtil(menu).getCount());
        assertEquals("", LoginUserData.loadData(menu).password);
    }

    @Test
    public void eventIsCheckedAtMostOnceAMinute() throws Exception {
        ActivityController<MenuHomeActivity> controller = openOnlineMenuController(0);
        JSONObject state = serverData();
        state.getJSONArray("events").getJSONObject(0).put("IsOpen", false).put("Message", "活動暫停");
        setServerState(state);
        // This resume falls within a minute of the check made on opening, so the changed event is
        // not read and no dialog shows.
        controller.pause().resume();
        settle(500);
        assertNull(shownDialog());
        // Moving LastCheckTime back by 61000 ms puts the last check more than a minute ago. The
        // next resume therefore checks again and shows the server's message.
        BaseConnectActivity.LastCheckTime -= 61 * 1000;
        controller.pause().resume();
        awaitDialog("活動暫停");
    }

    @Test
    public void eventTheServerNoLongerKnowsShowsTheServerMessage() throws Exception {
        ActivityController<MenuHomeActivity> controller = openOnlineMenuController(0);
        JSONObject state = serverData();
        // With event 0 removed, the check reports that the event cannot be found.
        state.getJSONArray("events").remove(0);
        setServerState(state);
        BaseConnectActivity.LastCheckTime -= 61 * 1000;
        controller.pause().resume();
        awaitDialog("查無此活動場次");
    }

    @Test
    public void chooseAnotherEventIsRefusedWhileRowsWaitThenDownloadsTheNewEvent() {
        MenuHomeActivity menu = openOnlineMenu(0);
        pending(menu, "P001");
        menu.menuHomeLayout.selectBtn.performClick();
        // The message counts the one row queued by pending, and confirming it opens SyncActivity
        // instead of the picker.
        Dialog refused = awaitDialog("尚有1筆資料未同步");
        click(refused, "確認");
        assertEquals(SyncActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With the queue empty the picker opens. Picking index 1 switches to course C102, which
        // downloads only W001 and registers again.
        new SyncronizeDBUtil(menu).deleteAll();
        menu.menuHomeLayout.selectBtn.performClick();
        LoginTest.pickEvent(1);
        await(() -> "C102".equals(GetActionList.load(menu).cos_id) && new DataDBUtil(menu).searchByID("W001") != null
                && SocketSyncCenter.getInstance().isRegistered());
        assertEquals(1, new DataDBUtil(menu).getCount());
    }

    @Test
    public void logoutIsRefusedWhileRowsWaitElseAsksThenClearsAndReturnsToLogin() {
        MenuHomeActivity menu = openOnlineMenu(0);
        pending(menu, "P001");
        menu.menuHomeLayout.logoutBtn.performClick();
        click(awaitDialog("尚有1筆資料未同步"), "確認");
        // The SyncActivity intent is taken off here, so the later assertNull sees only what cancel
        // starts.
        shadowOf(menu).getNextStartedActivity();

        new SyncronizeDBUtil(menu).deleteAll();
        menu.menuHomeLayout.logoutBtn.performClick();
        Dialog ask = awaitDialog("確定要登出嗎?");
        click(ask, "取消");
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.menuHomeLayout.logoutBtn.performClick();
        click(awaitDialog("確定要登出嗎?"), "確定");
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new ColumnDBUtil(menu).getCount());
        assertEquals(0, new DataDBUtil(menu).getCount());
        assertEquals("", LoginUserData.loadData(menu).password);
        // Logging out clears the password but keeps the event code A100.
        assertEquals("A100", LoginUserData.loadData(menu).actionId);
        await(() -> !SocketSyncCenter.getInstance().isRegistered());
    }
}
