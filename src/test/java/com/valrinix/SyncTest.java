package com.valrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.server.ServerSync;
import com.valrinix.server.ServerValues;
import com.valrinix.server.model.Activity;
import com.valrinix.server.model.Crop;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.Issue;
import com.valrinix.server.model.Labor;
import com.valrinix.server.model.MaterialUsage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sending the queued records to the server stand-in, and what is reported and kept afterwards.
 */
public class SyncTest extends AppTest {

    private static Farm northFarm() {
        return ServerValues.getInstance().getFarms().get(0);
    }

    private static Activity activity(boolean withCrops) {
        Activity activity = new Activity();
        activity.setFarm(northFarm());
        activity.setActivityType(ServerValues.getInstance().getActivityTypes().get(0));
        activity.setCrops(withCrops ? new ArrayList<Crop>(northFarm().getFields().get(0).getCrops()) : null);
        Labor labor = new Labor();
        labor.setUser(northFarm().getUsers().get(0));
        labor.setHours(3.5);
        activity.setLabor(new ArrayList<Labor>());
        activity.getLabor().add(labor);
        MaterialUsage materialUsage = new MaterialUsage();
        materialUsage.setInventory(northFarm().getInventory().get(0));
        materialUsage.setUsed(20);
        activity.setMaterial(new ArrayList<MaterialUsage>());
        activity.getMaterial().add(materialUsage);
        activity.setNotes("north rows");
        activity.setDate(new Date());
        return activity;
    }

    private static Equipment equipment(long serial, Equipment.Action action) {
        Equipment equipment = new Equipment();
        equipment.setSerial(serial);
        equipment.setName("Unit " + serial);
        equipment.setAction(action);
        equipment.setLatitude(41.5);
        equipment.setLongitude(-93.6);
        equipment.setDate(new Date());
        return equipment;
    }

    private static int archived(String kind) {
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "archive/" + kind).list();
        return files == null ? 0 : files.length;
    }

    private static void sync() {
        new ServerSync().execute();
        idle();
    }

    @Test
    public void queuedRecordsAreStoredByTheServerAndArchived() throws Exception {
        signIn("maria", "harvest");
        FilePojoBridge queue = FilePojoBridge.getInstance();
        queue.writeActivity(activity(true));
        queue.writeActivity(activity(true));
        Issue issue = new Issue();
        issue.setFarm(northFarm());
        issue.setIssueType(ServerValues.getInstance().getIssueTypes().get(0));
        issue.setIssueSubtype(issue.getIssueType().getSubtypes().get(0));
        issue.setCrops(new ArrayList<Crop>(northFarm().getFields().get(1).getCrops()));
        issue.setNotes("rust spots");
        issue.setDate(new Date());
        queue.writeIssue(issue);
        queue.writeEquipment(equipment(1002, Equipment.Action.INSTALL));
        queue.writeEquipment(equipment(2001, Equipment.Action.REMOVE));

        sync();

        assertEquals("Sent: 2 activities, 1 issues, 2 equipment\nFailed: 0 activities, 0 issues, 0 equipment",
                ShadowToast.getTextOfLatestToast());
        JsonObject activity = server.records("ceres", "activities").get(1);
        assertEquals(1, activity.getAsJsonObject("farm").get("id").getAsInt());
        assertEquals("Harvest", activity.getAsJsonObject("activityType").get("name").getAsString());
        assertEquals(2, activity.getAsJsonArray("crops").size());
        assertEquals(3.5, activity.getAsJsonArray("labor").get(0).getAsJsonObject().get("hours").getAsDouble(), 0);
        assertEquals(20, activity.getAsJsonArray("material").get(0).getAsJsonObject().get("used").getAsDouble(), 0);
        assertEquals("north rows", activity.get("notes").getAsString());
        assertTrue(activity.has("date"));
        assertEquals("rust spots", server.records("ceres", "issues").get(0).get("notes").getAsString());
        JsonObject install = server.records("ceres", "equipment/install").get(0);
        assertEquals("Unit 1002", install.get("name").getAsString());
        assertEquals(-93.6, install.get("longitude").getAsDouble(), 0);
        assertEquals(2001, server.records("ceres", "equipment/remove").get(0).get("serial").getAsLong());

        assertTrue(queue.getActivities().isEmpty() && queue.getIssues().isEmpty() && queue.getEquipment().isEmpty());
        assertEquals(2, archived("activities"));
        assertEquals(1, archived("issues"));
        assertEquals(2, archived("equipment"));
        // The values fetched after the sync show the install.
        assertTrue(ServerValues.getInstance().getFarms().get(1).getEquipment().get(1).isService_state());
    }

    @Test
    public void withTheServerDownTheQueueStaysAsItWas() throws Exception {
        signIn("maria", "harvest");
        FilePojoBridge.getInstance().writeActivity(activity(true));
        FilePojoBridge.getInstance().writeEquipment(equipment(2002, Equipment.Action.INSTALL));
        stopServer();

        sync();

        assertEquals("Sent: 0 activities, 0 issues, 0 equipment\nFailed: 1 activities, 0 issues, 1 equipment",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, FilePojoBridge.getInstance().getActivities().size());
        assertEquals(1, FilePojoBridge.getInstance().getEquipment().size());
        assertEquals(0, archived("activities"));
        assertEquals(3, ServerValues.getInstance().getFarms().size());
    }

    @Test
    public void aRefusedRecordIsCountedAsFailed() throws Exception {
        signIn("maria", "harvest");
        FilePojoBridge.getInstance().writeActivity(activity(false));
        FilePojoBridge.getInstance().writeActivity(activity(true));
        FilePojoBridge.getInstance().writeEquipment(equipment(9999, Equipment.Action.REMOVE));

        sync();

        assertEquals("Sent: 1 activities, 0 issues, 0 equipment\nFailed: 1 activities, 0 issues, 1 equipment",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.records("ceres", "activities").size());
        // Refused records stay queued for the next sync; the sent one is archived.
        assertEquals(1, FilePojoBridge.getInstance().getActivities().size());
        assertEquals(1, FilePojoBridge.getInstance().getEquipment().size());
        assertEquals(1, archived("activities"));
    }
}
