/*
 * Drives the recording screens step by step as a user would: rows are tapped, crops checked and
 * numbers typed. The floating button moves each step on, refuses an empty one with a snackbar, or
 * saves at the last step. The saved record is read back from FilePojoBridge's queue, and within
 * three seconds of a save the screen starts Main. Activity here is the app's recording screen, so
 * the platform class is written out in full. maria's values open at a farm step, while tom's skip
 * it.
 */
package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinix.activity.Activity;
import com.valrinix.activity.Issue;
import com.valrinix.activity.Main;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.server.model.Labor;
import com.valrinix.ui.InputItem;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.fragment.chooser.ListAdapter;

import org.junit.Test;

import java.io.File;

/**
 * Recording an activity and logging an issue, step by step, as a user does.
 */
public class RecordTest extends AppTest {

    private static String stepTitle(android.app.Activity screen, int titleId) {
        return ((TextView) screen.findViewById(titleId)).getText().toString();
    }

    private static ListView list(android.app.Activity screen) {
        // Every flat step uses this list: farm, activity, issue category, issue, labor and
        // materials.
        return screen.findViewById(R.id.list_view_skeleton);
    }

    private static ExpandableListView crops(android.app.Activity screen) {
        return screen.findViewById(R.id.expandable_list_view_skeleton);
    }

    /** Types into the number field of a row of the labor or materials step. */
    private static void type(android.app.Activity screen, int row, String value) {
        // getChildAt counts the rows laid out on screen, not adapter positions, so the row has to
        // be visible. Each row has its own number field.
        EditText field = list(screen).getChildAt(row).findViewById(R.id.input_list_item_value);
        field.setText("");
        field.setText(value);
    }

    private static String typed(android.app.Activity screen, int row) {
        return ((EditText) list(screen).getChildAt(row).findViewById(R.id.input_list_item_value)).getText().toString();
    }

    private static void fab(android.app.Activity screen) {
        // The button's work is posted, so idle runs it before the caller checks the step title or
        // the snackbar.
        screen.findViewById(R.id.fab).performClick();
        idle();
    }

    private static void back(android.app.Activity screen) {
        // Back returns to the previous step, or leaves the screen from the first one.
        screen.onBackPressed();
        idle();
    }

    @Test
    public void wholeActivityIsQueued() {
        signIn("maria", "harvest");
        Activity screen = fromHome(R.id.main_activity_button, Activity.class);
        assertEquals("SELECT FARM", stepTitle(screen, R.id.activity_content_title));
        // Row 0 is North Farm, as the record later shows.
        tapRow(list(screen), 0);
        fab(screen);
        assertEquals("SELECT ACTIVITY", stepTitle(screen, R.id.activity_content_title));
        tapRow(list(screen), 2);
        fab(screen);
        // One crop from each of the first two groups is picked: Corn and Wheat.
        tapChild(crops(screen), 0, 0);
        tapChild(crops(screen), 1, 0);
        fab(screen);
        assertEquals("ENTER LABOR", stepTitle(screen, R.id.activity_content_title));
        // Labor rows follow the farm's users, with row 0 being Maria Lopez; the typed 2.5 and 4
        // become their hours.
        type(screen, 0, "2.5");
        type(screen, 1, "4");
        fab(screen);
        assertEquals("MATERIALS USED", stepTitle(screen, R.id.activity_content_title));
        // Row 0 of the materials is Fertilizer, used 12 times over.
        type(screen, 0, "12");
        fab(screen);
        ((EditText) screen.findViewById(R.id.scale_edit_text_skeleton)).setText("Sprayed at dawn");
        fab(screen);

        assertEquals("Activity Saved", snackbarText(screen.findViewById(R.id.fab)));
        com.valrinix.server.model.Activity record = FilePojoBridge.getInstance().getActivities().get(0);
        assertEquals("North Farm", record.getFarm().toString());
        assertEquals("Spraying", record.getActivityType().toString());
        assertEquals("[Corn, Wheat]", record.getCrops().toString());
        assertEquals("Maria Lopez", record.getLabor().get(0).getUser().toString());
        assertEquals(2.5, record.getLabor().get(0).getHours(), 0);
        assertEquals(4.0, record.getLabor().get(1).getHours(), 0);
        assertEquals("Fertilizer", record.getMaterial().get(0).getInventory().toString());
        assertEquals(12.0, record.getMaterial().get(0).getUsed(), 0);
        assertEquals("Sprayed at dawn", record.getNotes());

        // Within three seconds of the save the screen starts Main and finishes itself.
        idleFor(3);
        follow(screen, Main.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wholeIssueIsQueued() {
        signIn("maria", "harvest");
        Issue screen = fromHome(R.id.main_issue_button, Issue.class);
        // Row 1 is South Farm, followed by the category Pests and the issue Aphids.
        tapRow(list(screen), 1);
        fab(screen);
        assertEquals("SELECT ISSUE CATEGORY", stepTitle(screen, R.id.issue_content_title));
        tapRow(list(screen), 1);
        fab(screen);
        assertEquals("SELECT ISSUE", stepTitle(screen, R.id.issue_content_title));
        tapRow(list(screen), 0);
        fab(screen);
        assertEquals("SELECT CROPS", stepTitle(screen, R.id.issue_content_title));
        ((CheckBox) crops(screen).getChildAt(0).findViewById(R.id.expandable_list_group_header_checkbox)).performClick();
        fab(screen);
        ((EditText) screen.findViewById(R.id.scale_edit_text_skeleton)).setText("Leaves curling");
        fab(screen);

        assertEquals("Issue Saved", snackbarText(screen.findViewById(R.id.fab)));
        com.valrinix.server.model.Issue record = FilePojoBridge.getInstance().getIssues().get(0);
        assertEquals("South Farm", record.getFarm().toString());
        assertEquals("Pests", record.getIssueType().toString());
        assertEquals("Aphids", record.getIssueSubtype().toString());
        assertEquals("[Apples, Pears]", record.getCrops().toString());
        assertEquals("Leaves curling", record.getNotes());
        idleFor(3);
        follow(screen, Main.class);
    }

    @Test
    public void aFailedSaveStaysOnScreenAndIsRetriedFromTheSnackbar() throws Exception {
        // tom has no farm step, so the first list is the activities.
        signIn("tom", "tractor");
        // Saves to the activities queue fail until this file is deleted.
        File activities = breakQueue("activities");
        Activity activity = fromHome(R.id.main_activity_button, Activity.class);
        tapRow(list(activity), 0);
        fab(activity);
        tapChild(crops(activity), 0, 0);
        // These four taps go from crops through labor, materials and notes to the save, because
        // labor and materials may stay empty.
        for (int step = 2; step <= 5; step++) fab(activity);
        assertEquals("ERROR SAVING ACTIVITY", snackbarText(activity.findViewById(R.id.fab)));
        activities.delete();
        // The late retry still shows the success snackbar, and the queue holds the activity only
        // once.
        retryLate(activity.findViewById(R.id.fab));
        assertEquals("Activity Saved", snackbarText(activity.findViewById(R.id.fab)));
        assertEquals(1, FilePojoBridge.getInstance().getActivities().size());

        // The issue screen writes to its own queue, which is broken the same way.
        File issues = breakQueue("issues");
        Issue issue = fromHome(R.id.main_issue_button, Issue.class);
        tapRow(list(issue), 0);
        fab(issue);
        tapRow(list(issue), 0);
        fab(issue);
        tapChild(crops(issue), 0, 0);
        fab(issue);
        // The second tap leaves the empty notes step and saves.
        fab(issue);
        assertEquals("ERROR SAVING ISSUE", snackbarText(issue.findViewById(R.id.fab)));
        issues.delete();
        retryLate(issue.findViewById(R.id.fab));
        assertEquals("Issue Saved", snackbarText(issue.findViewById(R.id.fab)));
        assertEquals(1, FilePojoBridge.getInstance().getIssues().size());
    }

    @Test
    public void emptyStepsAreRefusedAndChoosersSelectOneAtATime() {
        signIn("maria", "harvest");
        Activity activity = start(Activity.class);
        fab(activity);
        // With nothing chosen, the button stays on the step and names what is missing.
        assertEquals("Select a Farm", snackbarText(activity.findViewById(R.id.fab)));
        ListAdapter farms = (ListAdapter) list(activity).getAdapter();
        tapRow(list(activity), 0);
        // Choosers select one row at a time, so tapping row 1 clears row 0.
        tapRow(list(activity), 1);
        assertFalse(farms.getItems().get(0).isSelected());
        assertTrue(farms.getItems().get(1).isSelected());
        ((CheckBox) list(activity).getAdapter().getView(0, null, list(activity)).findViewById(R.id.list_item_checkbox)).performClick();
        assertTrue(farms.getItems().get(0).isSelected());
        assertFalse(farms.getItems().get(1).isSelected());
        fab(activity);
        // The first tap moves on to the activity step, and the second finds no activity chosen.
        fab(activity);
        assertEquals("Select an Activity", snackbarText(activity.findViewById(R.id.fab)));
        tapRow(list(activity), 0);
        fab(activity);
        fab(activity);
        assertEquals("Select Affected Crops", snackbarText(activity.findViewById(R.id.fab)));
        assertEquals("Field A (2)", ((TextView) crops(activity).getChildAt(0).findViewById(R.id.expandable_list_group_header)).getText().toString());

        // The issue screen refuses its empty category and issue steps in the same way.
        Issue issue = start(Issue.class);
        tapRow(list(issue), 0);
        fab(issue);
        fab(issue);
        assertEquals("Select an Issue Category", snackbarText(issue.findViewById(R.id.fab)));
        tapRow(list(issue), 0);
        fab(issue);
        fab(issue);
        assertEquals("Select an Issue", snackbarText(issue.findViewById(R.id.fab)));
    }

    @Test
    public void backKeepsEachStepsEntriesAndAsksBeforeLeavingWithCrops() {
        signIn("maria", "harvest");
        Activity screen = start(Activity.class);
        tapRow(list(screen), 0);
        fab(screen);
        tapRow(list(screen), 1);
        fab(screen);
        tapChild(crops(screen), 1, 0);
        fab(screen);
        type(screen, 1, "3");
        fab(screen);

        back(screen);
        // Back keeps the typed labor, but the hours come back formatted as a double, so 3 reads as
        // 3.0.
        assertEquals("3.0", typed(screen, 1));
        back(screen);
        // The crop and activity choices also survive going back.
        assertTrue(((SelectableItem) crops(screen).getExpandableListAdapter().getChild(1, 0)).isSelected());
        back(screen);
        assertTrue(((SelectableItem) list(screen).getAdapter().getItem(1)).isSelected());
        back(screen);
        assertEquals("SELECT FARM", stepTitle(screen, R.id.activity_content_title));
        // Back on the farm step asks before leaving: a confirmation appears within a second, and
        // no screen starts until it is accepted.
        back(screen);
        idleFor(1);
        AlertDialog dialog = latestDialog();
        assertEquals("Exit Recording Activity?", title(dialog));
        assertNull(shadowOf(screen).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        follow(screen, Main.class);
    }

    @Test
    public void anotherFarmDropsTheMaterialsOfTheFirst() {
        signIn("maria", "harvest");
        Activity screen = start(Activity.class);
        tapRow(list(screen), 0);
        fab(screen);
        tapRow(list(screen), 0);
        fab(screen);
        tapChild(crops(screen), 0, 0);
        fab(screen);
        fab(screen);
        type(screen, 0, "12");
        fab(screen);
        // Five backs return from the notes step to the farm step.
        for (int step = 5; step > 0; step--) back(screen);
        tapRow(list(screen), 1);
        fab(screen);
        // The activity chosen earlier is still selected, so this tap goes straight on to the
        // crops, which are picked again for the new farm.
        fab(screen);
        tapChild(crops(screen), 0, 0);
        for (int step = 2; step <= 5; step++) fab(screen);

        com.valrinix.server.model.Activity record = FilePojoBridge.getInstance().getActivities().get(0);
        assertEquals("South Farm", record.getFarm().toString());
        // The materials typed for the first farm are not saved with the second.
        assertTrue(record.getMaterial().isEmpty());
    }

    @Test
    public void aSingleFarmWithCropsIsChosenAndBackLeavesAtOnce() {
        signIn("tom", "tractor");
        Issue screen = start(Issue.class);
        // tom's issue screen opens at the category step, and back there leaves for Main without
        // asking.
        assertEquals("SELECT ISSUE CATEGORY", stepTitle(screen, R.id.issue_content_title));
        back(screen);
        follow(screen, Main.class);
    }

    @Test
    public void blankAndNonNumericHoursAreDroppedAndAChangedValueReplacesTheEarlier() {
        signIn("tom", "tractor");
        Activity screen = start(Activity.class);
        tapRow(list(screen), 0);
        fab(screen);
        tapChild(crops(screen), 0, 0);
        fab(screen);
        type(screen, 0, "2");
        fab(screen);
        back(screen);
        // Back has restored the labor step, and 6 is typed over the 2 entered earlier.
        type(screen, 0, "6");
        ((InputItem) list(screen).getAdapter().getItem(1)).setValue("abc");
        fab(screen);
        fab(screen);
        fab(screen);

        java.util.List<Labor> labor = FilePojoBridge.getInstance().getActivities().get(0).getLabor();
        // Only one labor entry is saved: the non-numeric row is dropped, and the changed value
        // replaced the earlier one instead of adding another.
        assertEquals(1, labor.size());
        assertEquals(6.0, labor.get(0).getHours(), 0);
    }

    @Test
    public void withoutCachedDataTheScreenSaysWhatIsMissingAndReturns() {
        // Without signIn no server values are cached, so within a second the screen shows No Farms
        // Found, and its button returns to Main.
        Activity screen = start(Activity.class);
        idleFor(1);
        AlertDialog dialog = latestDialog();
        assertEquals("No Farms Found", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        follow(screen, Main.class);
    }
}
