/*
 * Covers what happens when the app starts. The launcher screen forwards to login. Login checks the
 * server's version record first and blocks the app while a newer version exists. A user who logged
 * in before skips the form and goes straight to the menu, while one with no chosen event stays on
 * it. Each test resets the app and starts from the default server state.
 */
package tw.ralsaren.qrpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.ralsaren.qrpass.AppTestHelper.*;

import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        setServerState(null);
    }

    @Test
    public void launcherOpensLogin() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerVersionBlocksWithADialogWhoseButtonOpensTheAppPage() throws Exception {
        JSONObject state = serverData();
        // Version 23 is set above the app's own, so login shows a blocking dialog.
        state.getJSONObject("version").put("VersionNum", 23);
        setServerState(state);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog blocked = awaitDialog("請更新至最新版本後再使用");
        // Pressing back does not dismiss the dialog. Only its confirm button acts, starting an
        // ACTION_VIEW intent for the app page address.
        blocked.onBackPressed();
        assertEquals(blocked, shownDialog());
        click(blocked, "確認");
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8765/app", open.getDataString());
    }

    @Test
    public void userWhoLoggedInBeforeGoesStraightToTheMenu() {
        // The earlier login is stored, so a fresh login screen moves on to the menu by itself.
        LoginTest.logIn(0);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MenuHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutAChosenEventStaysOnTheForm() {
        LoginActivity login = LoginTest.openLogin();
        // After half a second with no chosen event, nothing has been started and the form is still
        // open.
        settle(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
