package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinix.activity.Activity;
import com.valrinix.activity.EquipmentMenu;
import com.valrinix.activity.Issue;
import com.valrinix.activity.Login;
import com.valrinix.activity.Main;
import com.valrinix.activity.Settings;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.UserAccount;
import com.valrinix.server.ServerValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in, the start with saved credentials, the cached server values, the drawer and settings.
 */
public class SignInTest extends AppTest {

    private Login signInThroughLogin(String username, String password) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.login_activity_username_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.login_activity_password_edit_text)).setText(password);
        login.findViewById(R.id.fab).performClick();
        idle();
        return login;
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                UserAccount.getInstance().PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void restart() throws Exception {
        forget(UserAccount.class, ServerValues.class);
    }

    @Test
    public void goodCredentialsFetchTheValuesSaveThemAndOpenMain() {
        Login login = signInThroughLogin("maria", "harvest");

        Main main = follow(login, Main.class);
        assertTrue(login.isFinishing());
        assertNotNull(main.findViewById(R.id.main_activity_button));
        assertEquals("maria", preferences().getString("USERNAME", null));
        assertEquals(3, ServerValues.getInstance().getFarms().size());
        assertEquals("North Farm", ServerValues.getInstance().getFarmsWithCrops().get(0).toString());
    }

    @Test
    public void wrongPasswordOrNoServerKeepsLoginWithItsMessage() {
        Login login = signInThroughLogin("maria", "wrong");
        assertEquals("Invalid Credentials", snackbarText(login.findViewById(R.id.fab)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(preferences().getString("USERNAME", null));

        stopServer();
        login = signInThroughLogin("maria", "harvest");
        assertEquals("No Internet Connectivity", snackbarText(login.findViewById(R.id.fab)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startWithSavedCredentialsShowsHomeAndSyncs() {
        UserAccount.getInstance().setUsername("tom");
        UserAccount.getInstance().setPassword("tractor");
        UserAccount.getInstance().saveCredentials();

        Main main = start(Main.class);
        idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.main_equipment_button));
        assertEquals(2, ServerValues.getInstance().getFarms().size());
    }

    @Test
    public void cachedValuesOutliveARestartWithoutServer() throws Exception {
        signIn("maria", "harvest");
        restart();
        stopServer();

        start(Main.class);
        idle();
        Activity activity = start(Activity.class);

        ListView farms = activity.findViewById(R.id.list_view_skeleton);
        assertEquals(2, farms.getAdapter().getCount());
        assertEquals("North Farm", farms.getAdapter().getItem(0).toString());
    }

    @Test
    public void drawerOpensEachScreenAndLogsOut() {
        signIn("maria", "harvest");
        Object[][] items = {
                {R.id.nav_home, Main.class}, {R.id.nav_activity, Activity.class}, {R.id.nav_issue, Issue.class},
                {R.id.nav_equipment, EquipmentMenu.class}, {R.id.nav_settings, Settings.class}, {R.id.nav_logout, Login.class}};
        for (Object[] item : items) {
            Main main = start(Main.class);
            NavigationView navigationView = main.findViewById(R.id.nav_view);
            navigationView.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        assertFalse(UserAccount.getInstance().exists());
        assertNull(preferences().getString("USERNAME", null));
    }

    @Test
    public void settingsChoiceReachesLoginAndTheNextSignIn() throws Exception {
        Settings settings = start(Settings.class);
        idle();
        ListView list = settings.findViewById(R.id.list_view_skeleton);
        assertEquals("ceres", list.getAdapter().getItem(0).toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settings.findViewById(R.id.fab).performClick();

        restart();
        Main main = follow(settings, Main.class);
        Login login = follow(main, Login.class);
        assertEquals("Ceres Dev", ((TextView) login.findViewById(R.id.login_content_title_view)).getText().toString());

        login = signInThroughLogin("tester", "devpass");
        follow(login, Main.class);
        assertEquals("Test Plot", ServerValues.getInstance().getFarms().get(0).toString());
    }
}
