package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.object.GetActionList;
import tw.ralsaren.qrpass.view.ListViewDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
    }

    static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The version check answers before the form is used.
        settle(300);
        return login;
    }

    static void fill(LoginActivity login, String code, String pass, String name) {
        login.loginLayout.codeEdit.setText(code);
        login.loginLayout.passEdit.setText(pass);
        login.loginLayout.nameEdit.setText(name);
        login.loginLayout.loginButton.performClick();
    }

    /** Picks the event at index in the shown event picker. */
    static void pickEvent(int index) {
        // The picker is found by its confirm text, and its ListViewDialog by walking the dialog's
        // views. Pressing rightText accepts the index set just before.
        Dialog picker = awaitDialog("確定");
        ListViewDialog list = (ListViewDialog) find(picker.getWindow().getDecorView(), view -> view instanceof ListViewDialog);
        list.setSelectNow(index);
        list.rightText.performClick();
    }

    /** Logs in as the stand-in's staff account and picks the event at index; returns the login screen. */
    static LoginActivity logIn(int index) {
        LoginActivity login = openLogin();
        fill(login, "A100", "1234", "staff");
        pickEvent(index);
        // Peeking leaves the started intent in place, so callers can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    @Test
    public void goodCredentialsStoreColumnsAndPeopleAndOpenMenu() {
        LoginActivity login = logIn(0);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuHomeActivity.class.getName(), next.getComponent().getClassName());
        // Index 0 is the event for course C101; its download brings one column row and three
        // people.
        assertEquals("C101", GetActionList.load(login).cos_id);
        assertEquals(1, new ColumnDBUtil(login).getCount());
        DataDBUtil data = new DataDBUtil(login);
        assertEquals(3, data.getCount());
        assertEquals("王小明", data.searchByID("P001").COL2);
    }

    @Test
    public void emptyFieldsShowTheirOwnMessageInOrder() {
        LoginActivity login = openLogin();
        // Each press with one more field filled shows the message for the next empty field: event
        // code, then password, then user name.
        fill(login, "", "", "");
        awaitDialog("請輸入活動代碼");
        fill(login, "A100", "", "");
        awaitDialog("請輸入密碼");
        fill(login, "A100", "1234", "");
        awaitDialog("請輸入使用者名稱");
        settle(300);
        // None of the incomplete attempts stored any columns.
        assertEquals(0, new ColumnDBUtil(login).getCount());
        // A dialog taken away before its posted show runs is not shown.
        fill(login, "", "", "");
        login.dismissDialog();
        // Nothing is asserted here: the test passes as long as the posted show does not throw for
        // the dismissed dialog.
        settle(100);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginActivity login = openLogin();
        fill(login, "A100", "wrong", "staff");
        awaitDialog("登入失敗:帳號或密碼錯誤");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, new ColumnDBUtil(login).getCount());
    }
}
