/*
 * Drives the equipment screens through Robolectric as a user would. signIn caches maria's server
 * values, then chooser opens an EquipmentChooser for a hardware type; the menu test shows 1 is
 * gateways and 2 is sensors. scan makes the scanner intent resolvable, sets a GPS location and
 * hands a serial back as the scanner's result, and install fills in the name prompt that follows.
 * Each test then checks dialogs, snackbars, what the server received and a newly built chooser,
 * which reads its lists again.
 */
package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrinix.activity.EquipmentChooser;
import com.valrinix.activity.EquipmentMenu;
import com.valrinix.activity.Main;
import com.valrinix.ceresdroid.R;
import com.valrinix.ui.SelectableItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The equipment menu, viewing gateways and sensors, uninstalling, and installing by scan and GPS.
 * The scanner app and the GPS are given through Robolectric.
 */
public class EquipmentTest extends AppTest {

    private static EquipmentChooser chooser(int hwType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquipmentChooser.class).putExtra("HW_TYPE", hwType);
        // setup runs the activity up to resumed. idle then lets results posted to the main looper
        // reach the screen before the caller reads its lists, since AppTest runs AsyncTasks inline
        // but their results still go through the looper.
        EquipmentChooser chooser = Robolectric.buildActivity(EquipmentChooser.class, intent).setup().get();
        idle();
        return chooser;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The scanner app reads the serial, and the GPS knows where the device is. */
    private static void scan(EquipmentChooser chooser, String serial) {
        // An activity registered for the SCAN intent with the default category makes a package
        // manager query for the scanner find it, as if the scanner app were installed.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.59);
        location.setLongitude(-93.62);
        // GPSHound keeps a provider's last known location only when its time is at least that of
        // its cache, which starts at 0, so this location is taken. Its latitude later appears in
        // the install record.
        location.setTime(System.currentTimeMillis());
        // GPSHound only asks enabled providers, so the provider is switched on as well as given a
        // last location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        chooser.findViewById(R.id.equipment_chooser_scan_button).performClick();
        Intent scanIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanIntent.getAction());
        // The scan button starts the scanner for a result. receiveResult returns the serial in
        // SCAN_RESULT as a successful scan would, and idle runs what the chooser does with it.
        shadowOf(chooser).receiveResult(scanIntent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", serial));
        idle();
    }

    /** Scans the serial and names the device in the prompt that follows. */
    private static void install(EquipmentChooser chooser, String serial, String name) {
        scan(chooser, serial);
        // After an accepted serial, the latest dialog is the name prompt, and its positive button
        // submits the name.
        AlertDialog prompt = latestDialog();
        ((EditText) prompt.findViewById(R.id.input_prompt_edit_text)).setText(name);
        click(prompt, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void menuOpensGatewaysAndSensorsAndBackReturnsToIt() {
        signIn("maria", "harvest");
        EquipmentMenu menu = fromHome(R.id.main_equipment_button, EquipmentMenu.class);
        menu.findViewById(R.id.equipment_menu_sensors_button).performClick();
        EquipmentChooser sensors = follow(menu, EquipmentChooser.class);
        // The extra on the started chooser shows which type each menu button asks for: 2 for
        // sensors here, and 1 for gateways below.
        assertEquals(2, sensors.getIntent().getIntExtra("HW_TYPE", 0));
        // Back from a chooser starts the menu again, which follow checks.
        sensors.onBackPressed();
        menu = follow(sensors, EquipmentMenu.class);
        menu.findViewById(R.id.equipment_menu_gateways_button).performClick();
        EquipmentChooser gateways = follow(menu, EquipmentChooser.class);
        assertEquals(1, gateways.getIntent().getIntExtra("HW_TYPE", 0));
        ((NavigationView) gateways.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        follow(gateways, Main.class);
    }

    @Test
    public void oneFarmsGatewaysShowFlatAndTheirInfo() {
        signIn("maria", "harvest");
        EquipmentChooser gateways = chooser(1);
        ListView list = gateways.findViewById(R.id.list_view_skeleton);
        // Gateways show in the flat list, here with one row, while the sensors below show in the
        // expandable list.
        assertEquals(1, list.getAdapter().getCount());
        // The tap toggles the row to selected and opens its info dialog, with the name and update
        // line in the title and the versions in the message.
        tapRow(list, 0);

        AlertDialog dialog = latestDialog();
        assertTrue(title(dialog).startsWith("North Gateway\nupdated 12/1"));
        assertEquals("hardware version: 2\nfirmware version: 105\nhardware options: 3", message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Closing the dialog clears the selection that the tap set, so the same row can be tapped
        // again.
        assertFalse(((SelectableItem) list.getAdapter().getItem(0)).isSelected());
    }

    @Test
    public void severalFarmsSensorsShowGroupedWithTheirReadings() {
        signIn("maria", "harvest");
        EquipmentChooser sensors = chooser(2);
        ExpandableListView list = sensors.findViewById(R.id.expandable_list_view_skeleton);
        // Sensors show in groups named by farm, with South Farm second.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("South Farm", list.getExpandableListAdapter().getGroup(1).toString());
        tapChild(list, 0, 0);

        AlertDialog dialog = latestDialog();
        // Each reading is listed with its unit, temperatures with two decimals and a degree sign,
        // followed by the versions.
        assertEquals("air temperature: 68.00\u00B0F\nsoil moisture: 31%\nsoil temperature (2 inch): 59.00\u00B0F"
                + "\nsoil temperature (4 inch): 57.20\u00B0F\nbattery: 3.7V\nhardware version: 1"
                + "\nfirmware version: 12\nhardware options: 0", message(dialog));
        // Cancelling clears the selection, as the positive button does for gateways.
        dialog.cancel();
        idle();
        assertFalse(((SelectableItem) list.getExpandableListAdapter().getChild(0, 0)).isSelected());
    }

    @Test
    public void uninstallReachesTheServerAndLeavesTheList() {
        signIn("maria", "harvest");
        EquipmentChooser sensors = chooser(2);
        tapChild(sensors.findViewById(R.id.expandable_list_view_skeleton), 0, 0);
        // The info dialog's neutral button asks for confirmation before uninstalling.
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog confirmation = latestDialog();
        assertEquals("Uninstall Sensor?", title(confirmation));
        click(confirmation, AlertDialog.BUTTON_POSITIVE);

        // server.records gives what the server received on that path. Exactly one removal arrived,
        // for serial 2001, the sensor that was tapped.
        List<JsonObject> removals = server.records("ceres", "equipment/remove");
        assertEquals(1, removals.size());
        assertEquals(2001, removals.get(0).get("serial").getAsLong());
        // A new chooser reads the values again: the removed sensor is gone, and the one left,
        // Orchard Probe, shows in the flat list.
        ListView remaining = chooser(2).findViewById(R.id.list_view_skeleton);
        assertEquals(1, remaining.getAdapter().getCount());
        assertEquals("Orchard Probe", remaining.getAdapter().getItem(0).toString());
    }

    @Test
    public void installByScanReachesTheServerAndTheList() {
        signIn("maria", "harvest");
        EquipmentChooser sensors = chooser(2);
        install(sensors, "2002", "Creek Sensor");
        assertEquals("Creek Sensor Installed", snackbarText(sensors.findViewById(R.id.sensor_content_container)));

        // About three seconds after the install the chooser starts Main. After idle, the server
        // holds the install with the scanned serial, the typed name, the GPS latitude and action
        // INSTALL.
        idleFor(3);
        follow(sensors, Main.class);
        idle();
        JsonObject install = server.records("ceres", "equipment/install").get(0);
        assertEquals(2002, install.get("serial").getAsLong());
        assertEquals("Creek Sensor", install.get("name").getAsString());
        assertEquals(41.59, install.get("latitude").getAsDouble(), 0);
        assertEquals("INSTALL", install.get("action").getAsString());
        ExpandableListView list = chooser(2).findViewById(R.id.expandable_list_view_skeleton);
        // The new sensor joins the first group, which now has two children.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aFailedSaveIsRetriedFromTheSnackbar() throws Exception {
        signIn("maria", "harvest");
        // breakQueue makes equipment writes fail until the file is deleted, so the install shows
        // an error snackbar that offers RETRY.
        java.io.File queue = breakQueue("equipment");
        EquipmentChooser sensors = chooser(2);
        install(sensors, "2002", "Creek Sensor");
        assertEquals("ERROR SAVING Creek Sensor", snackbarText(sensors.findViewById(R.id.sensor_content_container)));
        queue.delete();
        // retryLate holds the write back until the failure snackbar has gone, so this checks that
        // the success snackbar still appears when the write ends late.
        retryLate(sensors.findViewById(R.id.sensor_content_container));
        assertEquals("Creek Sensor Installed", snackbarText(sensors.findViewById(R.id.sensor_content_container)));
    }

    @Test
    public void badSerialAndEmptyNameAreRefused() {
        signIn("maria", "harvest");
        EquipmentChooser sensors = chooser(2);
        // A serial that isn't a number is refused with a snackbar, and no location listener is
        // left registered afterwards.
        scan(sensors, "not a number");
        assertEquals("Bad Serial Number", snackbarText(sensors.findViewById(R.id.sensor_content_container)));
        LocationManager locationManager = (LocationManager) sensors.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        scan(sensors, "2002");
        AlertDialog prompt = latestDialog();
        // With the name left empty, the positive button keeps the prompt open, shows its snackbar
        // on the dialog's own view, and nothing is sent to the server.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Give this device a name", snackbarText(prompt.getButton(AlertDialog.BUTTON_POSITIVE)));
        assertTrue(prompt.isShowing());
        assertTrue(server.records("ceres", "equipment/install").isEmpty());
    }
}
