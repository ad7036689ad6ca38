/*
 * A static helper that screens call from their drawer listeners. It maps the tapped item's id to a
 * screen class, closes the caller's drawer if it has one, then starts that screen and finishes the
 * caller.
 */
package com.valrinix.activity.menu;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.valrinix.activity.EquipmentMenu;
import com.valrinix.activity.Issue;
import com.valrinix.activity.Login;
import com.valrinix.activity.Main;
import com.valrinix.activity.Settings;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.UserAccount;

/**
 * Handles a tap in the drawer of any screen: closes the drawer and opens the chosen screen in
 * place of the current one. Logout forgets the credentials and opens Login.
 */
public class NavMenuHandler {

    public static boolean handleNavigationItemSelected(android.app.Activity activity, MenuItem item) {
        // Any id not matched below opens Main.
        Class<?> screen = Main.class;
        switch (item.getItemId()) {
            case R.id.nav_activity:
                // Written fully qualified because android.app.Activity is also used in this
                // method's signature.
                screen = com.valrinix.activity.Activity.class;
                break;
            case R.id.nav_issue:
                screen = Issue.class;
                break;
            case R.id.nav_equipment:
                screen = EquipmentMenu.class;
                break;
            case R.id.nav_settings:
                screen = Settings.class;
                break;
            case R.id.nav_logout:
                // The account is cleared before Login starts.
                UserAccount.getInstance().logout();
                screen = Login.class;
                break;
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // findViewById gives null on a screen without this drawer layout, and closing is then
        // skipped.
        if (drawer != null)
            drawer.closeDrawer(GravityCompat.START);

        activity.startActivity(new Intent(activity, screen));
        activity.finish();
        // Returning true tells NavigationView that the item was handled.
        return true;
    }
}
