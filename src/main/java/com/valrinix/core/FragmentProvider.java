/*
 * Builds the chooser, input-list and note fragments used to edit farm records. Each is filled from
 * the shared ServerValues singleton or from a given Farm, and entries that match the caller's
 * current selection are marked. The simple choosers compare selections by reference; crops compare
 * by id; labor and material rows match users or inventory objects by reference. The equipment
 * viewers list only in-service equipment of one hw_type and attach a click listener that opens an
 * info dialog. From that dialog, Uninstall marks the equipment for removal, writes it through
 * FilePojoBridge and starts a ServerSync.
 */
package com.valrinix.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.valrinix.activity.modifier.InventoryInputListItemModifier;
import com.valrinix.activity.modifier.UserInputListItemModifier;
import com.valrinix.ceresdroid.R;
import com.valrinix.server.ServerSync;
import com.valrinix.server.ServerValues;
import com.valrinix.server.model.ActivityType;
import com.valrinix.server.model.Crop;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.Field;
import com.valrinix.server.model.Inventory;
import com.valrinix.server.model.Issue;
import com.valrinix.server.model.IssueSubtype;
import com.valrinix.server.model.IssueType;
import com.valrinix.server.model.Labor;
import com.valrinix.server.model.MaterialUsage;
import com.valrinix.server.model.User;
import com.valrinix.ui.InputItem;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.SelectableItemGroup;
import com.valrinix.ui.fragment.NoteTaker;
import com.valrinix.ui.fragment.chooser.Chooser;
import com.valrinix.ui.fragment.chooser.ListAdapter;
import com.valrinix.ui.fragment.expandablechooser.ExpandableChooser;
import com.valrinix.ui.fragment.expandablechooser.ExpandableListAdapter;
import com.valrinix.ui.fragment.inputlist.InputList;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentProvider {

    /**
     * Lists every farm from ServerValues and preselects the one that is the same object as
     * selectedFarm, using == rather than equals. A null selectedFarm, or an equal but distinct
     * Farm instance, leaves nothing selected.
     */
    public static Chooser getFarmChooser(@Nullable Farm selectedFarm) {
        ArrayList<SelectableItem> farms = new ArrayList<>();
        for (Farm farm : ServerValues.getInstance().getFarms())
            farms.add(new SelectableItem(farm, farm == selectedFarm));
        return Chooser.newInstance(farms, true, false);
    }

    /**
     * Works like getFarmChooser but over ServerValues' farms-with-crops list, so a selectedFarm
     * outside that list is simply not offered.
     */
    public static Chooser getFarmWithCropsChooser(@Nullable Farm selectedFarm) {
        ArrayList<SelectableItem> farmsWithCrops = new ArrayList<>();
        for (Farm farm : ServerValues.getInstance().getFarmsWithCrops())
            farmsWithCrops.add(new SelectableItem(farm, farm == selectedFarm));
        return Chooser.newInstance(farmsWithCrops, true, false);
    }

    /**
     * Lists activity types from ServerValues and preselects the one that is the same object as
     * selectedActivityType.
     */
    public static Chooser getActivityTypeChooser(@Nullable ActivityType selectedActivityType) {
        ArrayList<SelectableItem> activityTypes = new ArrayList<>();
        for (ActivityType activityType : ServerValues.getInstance().getActivityTypes())
            activityTypes.add(new SelectableItem(activityType, activityType == selectedActivityType));
        return Chooser.newInstance(activityTypes, true, false);
    }

    /**
     * Groups crops under their field and skips fields with no crops, so there can be fewer groups
     * than farm.getFields() returns.
     */
    public static ExpandableChooser getCropsExpandableChooser(@NonNull Farm farm, @Nullable ArrayList<Crop> selectedCrops) {
        List<Field> fields = farm.getFields();
        ArrayList<SelectableItemGroup> selectableItemGroups = new ArrayList<>();
        for (Field field : fields) {
            if (!field.getCrops().isEmpty()) {
                ArrayList<SelectableItem> selectableItems = new ArrayList<>();
                for (Crop crop : field.getCrops()) {
                    boolean selected = false;
                    // Crops match selections by id rather than by reference, so crop objects
                    // loaded separately still show as selected, and a null list selects nothing.
                    // The inner loop has no break, so n crops against m selections always cost n*m
                    // comparisons.
                    if (selectedCrops != null)
                        for (Crop selectedCrop : selectedCrops)
                            if (crop.getId() == selectedCrop.getId())
                                selected = true;
                    selectableItems.add(new SelectableItem(crop, selected));
                }
                SelectableItemGroup selectableItemGroup = new SelectableItemGroup();
                selectableItemGroup.setGroupObject(field);
                selectableItemGroup.setSelectableItems(selectableItems);
                selectableItemGroups.add(selectableItemGroup);
            }
        }
        return ExpandableChooser.newInstance(selectableItemGroups, true);
    }

    /**
     * Builds one input row per farm user, prefilled with that user's saved hours or an empty
     * string when none are saved.
     */
    public static InputList getLaborInputList(@NonNull Farm farm, @Nullable ArrayList<Labor> selectedLabor) {
        ArrayList<InputItem> inputItems = new ArrayList<>();
        for (User user : farm.getUsers()) {
            InputItem inputItem = new InputItem();
            inputItem.setObject(user);
            Labor savedLabor = null;
            if (selectedLabor != null)
                for (Labor labor : selectedLabor)
                    if (labor.getUser() == user) {
                        savedLabor = labor;
                        break;
                    }
            if (savedLabor != null)
                inputItem.setValue(String.valueOf(savedLabor.getHours()));
            else
                inputItem.setValue("");
            inputItems.add(inputItem);
        }
        return InputList.newInstance(inputItems, new UserInputListItemModifier());
    }

    /**
     * Mirrors getLaborInputList for inventory items, prefilling each row with the saved amount
     * used.
     */
    public static InputList getMaterialUsageInputList(@NonNull Farm farm, @Nullable ArrayList<MaterialUsage> selectedMaterialUsages) {
        ArrayList<InputItem> inputItems = new ArrayList<>();
        for (Inventory inventory : farm.getInventory()) {
            InputItem inputItem = new InputItem();
            inputItem.setObject(inventory);
            MaterialUsage savedMaterialUsage = null;
            if (selectedMaterialUsages != null)
                for (MaterialUsage materialUsage : selectedMaterialUsages)
                    if (materialUsage.getInventory() == inventory)
                        savedMaterialUsage = materialUsage;
            if (savedMaterialUsage != null)
                inputItem.setValue(String.valueOf(savedMaterialUsage.getUsed()));
            else
                inputItem.setValue("");
            inputItems.add(inputItem);
        }
        return InputList.newInstance(inputItems, new InventoryInputListItemModifier());
    }

    public static NoteTaker getNoteTaker(@Nullable String notes) {
        return NoteTaker.newInstance(notes);
    }

    /**
     * Preselects the issue type the issue already holds, compared by reference.
     */
    public static Chooser getIssueTypeChooser(@NonNull Issue issue) {
        ArrayList<SelectableItem> issueTypes = new ArrayList<>();
        for (IssueType issueType : ServerValues.getInstance().getIssueTypes())
            issueTypes.add(new SelectableItem(issueType, issueType == issue.getIssueType()));
        return Chooser.newInstance(issueTypes, true, false);
    }

    /**
     * Offers only the subtypes of the issue's current type, read directly from
     * issue.getIssueType(), so the issue must already have a type.
     */
    public static Chooser getIssueSubtypeChooser(@NonNull Issue issue) {
        ArrayList<SelectableItem> issueSubtypes = new ArrayList<>();
        for (IssueSubtype issueSubtype : issue.getIssueType().getSubtypes())
            issueSubtypes.add(new SelectableItem(issueSubtype, issueSubtype == issue.getIssueSubtype()));
        return Chooser.newInstance(issueSubtypes, true, false);
    }

    /**
     * Filters each farm's equipment to in-service items of the given hw_type, groups them by farm
     * and drops farms with no matches; nothing starts selected. Unlike the data choosers, it
     * passes a full ExpandableListAdapter so that child clicks open the equipment info dialog.
     */
    public static ExpandableChooser getMultiFarmEquipmentViewer(Context context, int hw_type, @NonNull Farm... farms) {
        ArrayList<SelectableItemGroup> selectableItemGroups = new ArrayList<>();
        for (Farm farm : farms) {
            ArrayList<SelectableItem> selectableItems = new ArrayList<>();
            for (Equipment equipment : farm.getEquipment())
                if (equipment.getHw_type() == hw_type && equipment.isService_state())
                    selectableItems.add(new SelectableItem(equipment, false));
            if (!selectableItems.isEmpty()) {
                SelectableItemGroup selectableItemGroup = new SelectableItemGroup();
                selectableItemGroup.setGroupObject(farm);
                selectableItemGroup.setSelectableItems(selectableItems);
                selectableItemGroups.add(selectableItemGroup);
            }
        }
        return ExpandableChooser.newInstance(
                new ExpandableListAdapter(context, selectableItemGroups,
                        new ExpandableChooser.ExpandableChooserComponentModifier(),
                        new EquipmentChooserOnClickListener.EquipmentExpandableChooserOnChildClickListener(), false));
    }

    /**
     * Single-farm form of getMultiFarmEquipmentViewer: the same hw_type and service-state filter,
     * shown as a flat list whose item clicks open the equipment info dialog.
     */
    public static Chooser getSingleFarmEquipmentViewer(Context context, int hw_type, @NonNull Farm farm) {
        ArrayList<SelectableItem> selectableItems = new ArrayList<>();
        for (Equipment equipment : farm.getEquipment())
            if (equipment.getHw_type() == hw_type && equipment.isService_state())
                selectableItems.add(new SelectableItem(equipment, false));
        return Chooser.newInstance(
                new ListAdapter(context, selectableItems,
                        new Chooser.ChooserItemModifier(),
                        new EquipmentChooserOnClickListener(), false, false));
    }

    public static Chooser getSettingsChooser() {
        ArrayList<SelectableItem> settings = new ArrayList<>();
        // Offers one entry, the current database, marked selected only when it is ceres. For
        // example, with ceresdev stored, the single item appears unselected.
        settings.add(new SelectableItem(UserAccount.getInstance().getDatabase(), UserAccount.getInstance().getDatabase().equals(UserAccount.Database.ceres)));
        return Chooser.newInstance(settings, true, true);
    }

    /**
     * Opens a detail dialog for a clicked equipment item and clears that item's selection however
     * the dialog closes.
     */
    private static class EquipmentChooserOnClickListener implements ListAdapter.OnClickListener {
        @Override
        public void onItemClick(Context context, ListAdapter listAdapter, AdapterView<?> adapterView, View view, int position, long id, Object item) {
            final Equipment equipment = (Equipment) ((SelectableItem) item).getValue();
            AlertDialog.Builder alertDialogBuilder = null;
            // Chooses the dialog by hw_type: 1 builds the gateway layout and 2 the sensor layout.
            switch (equipment.getHw_type()) {
                case 1:
                    alertDialogBuilder = getGatewayInfo(context, equipment, view);
                    break;
                case 2:
                    alertDialogBuilder = getSensorInfo(context, equipment, view);
                    break;
            }
            // OK, dismiss and cancel each reset the clicked position to unselected, so the row
            // returns to its initial state whichever way the dialog is closed.
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listAdapter.setSelected(position, false);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listAdapter.setSelected(position, false);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listAdapter.setSelected(position, false);
                }
            }).show();
        }

        /**
         * Builds the gateway dialog but does not show it; the caller adds the OK button and close
         * listeners before calling show().
         */
        private static AlertDialog.Builder getGatewayInfo(final Context context, final Equipment gateway, final View snackBarContainer) {
            String reportingDate = "";
            if (gateway.getLast_report() != null)
                reportingDate = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(gateway.getLast_report());
            // A null or empty name is replaced on the equipment object itself with its serial, so
            // the new name stays on that object after the dialog closes.
            if (gateway.getName() == null || gateway.getName().equals(""))
                gateway.setName(String.valueOf(gateway.getSerial()));
            return new AlertDialog.Builder(context)
                    .setTitle(gateway.getName() + (!reportingDate.equals("") ? "\nupdated " + reportingDate : ""))
                    .setMessage("hardware version: " + gateway.getHw_version() +
                            "\nfirmware version: " + gateway.getFw_version() +
                            "\nhardware options: " + gateway.getHw_options())
                    .setNeutralButton("Uninstall", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            // The info dialog is closed before the confirmation dialog opens, so
                            // only one dialog is on screen at a time.
                            dialogInterface.dismiss();
                            new AlertDialog.Builder(context)
                                    .setTitle("Uninstall Gateway?")
                                    .setMessage("Are you sure you want to Uninstall " + gateway.getName() + "?")
                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface confirmationDialogInterface, int i) {
                                            // Here dialogInterface is the info dialog captured
                                            // from the outer Uninstall handler, not the
                                            // confirmation dialog.
                                            dialogInterface.dismiss();
                                            confirmationDialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton("YES, UNINSTALL " + gateway.getName(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Marks the equipment for removal and out of service
                                            // before writing it, so the sync sees the REMOVE
                                            // action and the viewers, which keep only in-service
                                            // items, no longer list it.
                                            gateway.setAction(Equipment.Action.REMOVE);
                                            gateway.setService_state(false);
                                            try {
                                                // Writes the equipment locally first, then starts a
                                                // server sync. If the write throws IOException, the
                                                // sync is skipped and a snackbar on the clicked view
                                                // reports the error.
                                                FilePojoBridge.getInstance().writeEquipment(gateway);
                                                new ServerSync().execute();
                                            } catch (IOException e) {
                                                Snackbar.make(snackBarContainer, "ERROR UNINSTALLING GATEWAY", Snackbar.LENGTH_LONG).show();
                                            }
                                            // This dialogInterface is the confirmation dialog's
                                            // own parameter, which shadows the outer info-dialog
                                            // parameter.
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_alert_black)
                                    .show();
                        }
                    })
                    .setIcon(R.drawable.ic_gateway);
        }

        /**
         * Same structure as getGatewayInfo, with the sensor's readings added ahead of the hardware
         * details in the message.
         */
        private static AlertDialog.Builder getSensorInfo(final Context context, final Equipment sensor, final View snackBarContainer) {
            String reportingDate = "";
            if (sensor.getLast_report() != null)
                reportingDate = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(sensor.getLast_report());
            if (sensor.getName() == null || sensor.getName().equals(""))
                sensor.setName(String.valueOf(sensor.getSerial()));
            // "###.00" always prints two decimals but no forced leading zero, so 0.5 prints as
            // ".50" and 21.456 as "21.46".
            DecimalFormat twoDecimalFormat = new DecimalFormat("###.00");
            return new AlertDialog.Builder(context)
                    .setTitle(sensor.getName() + (!reportingDate.equals("") ? "\nupdated " + reportingDate : ""))
                    .setMessage("air temperature: " + twoDecimalFormat.format(sensor.getAir_temp() * 1.8 + 32.0) + "\u00B0F" +
                            "\nsoil moisture: " + sensor.getSoil_moisture() + "%" +
                            "\nsoil temperature (2 inch): " + twoDecimalFormat.format(sensor.getSoil_temp_2() * 1.8 + 32.0) + "\u00B0F" +
                            "\nsoil temperature (4 inch): " + twoDecimalFormat.format(sensor.getSoil_temp_4() * 1.8 + 32.0) + "\u00B0F" +
                            "\nbattery: " + new DecimalFormat("#0.0").format(sensor.getBattery() / 10.0) + "V" +
                            "\nhardware version: " + sensor.getHw_version() +
                            "\nfirmware version: " + sensor.getFw_version() +
                            "\nhardware options: " + sensor.getHw_options())
                    .setNeutralButton("Uninstall", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            // As in the gateway dialog, the info dialog closes before the
                            // confirmation appears.
                            dialogInterface.dismiss();
                            new AlertDialog.Builder(context)
                                    .setTitle("Uninstall Sensor?")
                                    .setMessage("Are you sure you want to Uninstall " + sensor.getName() + "?")
                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface confirmationDialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            confirmationDialogInterface.dismiss();
                                        }
                                    })
                                    .setPositiveButton("YES, UNINSTALL " + sensor.getName(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Same removal sequence as the gateway uninstall: flag
                                            // REMOVE, take out of service, write locally, then
                                            // sync.
                                            sensor.setAction(Equipment.Action.REMOVE);
                                            sensor.setService_state(false);
                                            try {
                                                FilePojoBridge.getInstance().writeEquipment(sensor);
                                                new ServerSync().execute();
                                            } catch (IOException e) {
                                                Snackbar.make(snackBarContainer, "ERROR UNINSTALLING SENSOR", Snackbar.LENGTH_LONG).show();
                                            }
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_alert_black)
                                    .show();
                        }
                    })
                    .setIcon(R.drawable.ic_sensor);
        }

        /**
         * Expandable-list counterpart of the outer listener: it finds the clicked equipment by
         * group and child position in the adapter's data and reuses the same gateway and sensor
         * dialogs.
         */
        private static class EquipmentExpandableChooserOnChildClickListener implements ExpandableListAdapter.OnChildClickListener {
            @Override
            public void onItemClick(Context context, final ExpandableListAdapter expandableListAdapter, ExpandableListView expandableListView, View view, final int groupPosition, final int childPosition, long id) {
                final Equipment equipment = (Equipment) expandableListAdapter.getData().get(groupPosition).getSelectableItems().get(childPosition).getValue();
                AlertDialog.Builder alertDialogBuilder = null;
                switch (equipment.getHw_type()) {
                    case 1:
                        alertDialogBuilder = getGatewayInfo(context, equipment, view);
                        break;
                    case 2:
                        alertDialogBuilder = getSensorInfo(context, equipment, view);
                        break;
                }
                // Resets the clicked child to unselected on OK, dismiss or cancel.
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        expandableListAdapter.setSelected(groupPosition, childPosition, false);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        expandableListAdapter.setSelected(groupPosition, childPosition, false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        expandableListAdapter.setSelected(groupPosition, childPosition, false);
                    }
                }).show();
            }
        }
    }
}
