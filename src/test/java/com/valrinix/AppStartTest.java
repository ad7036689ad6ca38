package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.valrinix.activity.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user opens it: the manifest's launcher activity, then each screen it hands
 * on to, printing the screen reached. This is the README's start command.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherWithoutCredentialsReachesLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            System.out.println("Screen: " + screenClass.getSimpleName());
            // The platform's own screens, such as the permission request, are passed over.
            do {
                intent = shadowOf(screen).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        assertEquals(Login.class, screen.getClass());
    }
}
