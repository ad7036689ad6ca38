package com.valrinix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valrinix.activity.Main;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.core.UserAccount;
import com.valrinix.server.AsyncRetrieveServerValues;
import com.valrinix.server.ServerValues;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Each test starts as a new install: no saved credentials, no cached values, an empty queue, and
 * the server stand-in with its data as the files give it, at the app's server_address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @Before
    public void newInstall() throws Exception {
        forget(UserAccount.class, ServerValues.class, FilePojoBridge.class);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (server == null) {
            int port = Uri.parse(application.getString(R.string.server_address)).getPort();
            server = new StubServer(port, new File("stubs/data"));
            server.start();
        } else {
            server.reset();
        }
        // The app's AsyncTasks run where they are started; their results still go through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Drops the singletons, so they are read again from the device's storage, as after a restart. */
    protected static void forget(Class<?>... singletonClasses) throws Exception {
        for (Class<?> singletonClass : singletonClasses) {
            java.lang.reflect.Field singleton = singletonClass.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    /** The server can't be reached until the next test. */
    protected static void stopServer() {
        server.stop();
        server = null;
    }

    /** Saves credentials as a sign-in does, and fetches the server values. */
    protected static void signIn(String username, String password) {
        UserAccount.getInstance().setUsername(username);
        UserAccount.getInstance().setPassword(password);
        UserAccount.getInstance().saveCredentials();
        new AsyncRetrieveServerValues().execute();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Brings up the screen that the activity started last, as the platform would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen was started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the app at its launcher, the home screen, and taps one of its buttons. */
    protected static <T extends Activity> T fromHome(int buttonId, Class<T> expected) {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        org.junit.Assert.assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        Main home = Robolectric.buildActivity(Main.class, launch).setup().get();
        idle();
        home.findViewById(buttonId).performClick();
        return follow(home, expected);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps a row of a list, as a finger on it would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Expands the group and taps the child, as a finger on it would. */
    protected static void tapChild(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, flat);
        idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Writes of this kind fail, as on a broken disk, until the returned file is deleted. */
    protected static File breakQueue(String kind) throws java.io.IOException {
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "queue/" + kind);
        blocker.getParentFile().mkdirs();
        blocker.delete();
        blocker.createNewFile();
        return blocker;
    }

    /** Taps the snackbar's RETRY; the write ends after the snackbar has gone, as on a slow disk. */
    protected static void retryLate(View root) {
        java.util.List<Runnable> writes = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        root.getRootView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        idleFor(1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        writes.forEach(Runnable::run);
        idle();
    }

    protected static String snackbarText(View root) {
        TextView text = root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
