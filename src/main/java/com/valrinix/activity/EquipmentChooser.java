/*
 * Installs one piece of equipment whose hardware type comes from the "HW_TYPE" intent extra. On
 * creation it shows a viewer fragment for the farms that have in-service equipment of that type.
 * scan() marks the pending record as an install and hands off to the inherited EquipmentScanner.
 * The scanner's result comes back through onReceiveResult. There the scanned text becomes the
 * serial, and a date and GPS position are added. A dialog then asks for a name before
 * AsyncEquipmentWriter saves it. The one equipment field is shared by scan and the result handler.
 */
package com.valrinix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrinix.activity.menu.NavMenuHandler;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.FragmentProvider;
import com.valrinix.server.ServerValues;
import com.valrinix.server.model.Equipment;
import com.valrinix.server.model.Farm;
import com.valrinix.ui.scaleview.ScaleEditText;
import com.valrinix.ui.scaleview.ScaleTextView;
import com.valrinix.util.GPSHound;

import java.util.ArrayList;
import java.util.Date;

public class EquipmentChooser extends EquipmentScanner implements NavigationView.OnNavigationItemSelectedListener {
    private Context context;
    /**
     * Read from the extras; the switch in onReceiveResult treats 1 as a gateway, 2 as a sensor,
     * and any other value as a generic device.
     */
    private int HW_TYPE;

    private Equipment equipment;

    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_chooser_activity);

        HW_TYPE = getIntent().getExtras().getInt("HW_TYPE");

        context = this;
        // One record per screen, reused across scans. Its fields are overwritten by each result.
        equipment = new Equipment();
        equipment.setHw_type(HW_TYPE);

        linearLayout = findViewById(R.id.sensor_content_container);

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ArrayList<Farm> farmsWithActiveEquipment = new ArrayList<>();
        // The break adds each farm at most once, as soon as it has one in-service item of the
        // requested type.
        for (Farm farm : ServerValues.getInstance().getFarms()) {
            for (Equipment equipment : farm.getEquipment()) {
                if (equipment.getHw_type() == HW_TYPE && equipment.isService_state()) {
                    farmsWithActiveEquipment.add(farm);
                    break;
                }
            }
        }

        // More than one matching farm uses the multi-farm viewer and exactly one uses the
        // single-farm viewer. With none, nothing is replaced and the commit below applies an empty
        // transaction.
        if (farmsWithActiveEquipment.size() > 1) fragmentTransaction.replace(R.id.equipment_chooser_content_fragment_container, FragmentProvider.getMultiFarmEquipmentViewer(this, HW_TYPE, farmsWithActiveEquipment.toArray(new Farm[0])));
        else if (farmsWithActiveEquipment.size() == 1) fragmentTransaction.replace(R.id.equipment_chooser_content_fragment_container, FragmentProvider.getSingleFarmEquipmentViewer(this, HW_TYPE, farmsWithActiveEquipment.get(0)));

        fragmentTransaction.commit();
    }



    /**
     * Sets the install action before the scan starts, so the record is complete when the result
     * arrives.
     */
    public void scan(View view) {
        equipment.setAction(Equipment.Action.INSTALL);
        super.scan();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to EquipmentMenu, whatever screen came before.
        finish();
        startActivity(new Intent(this, EquipmentMenu.class));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavMenuHandler.handleNavigationItemSelected(this, item);
    }

    @Override
    protected void onReceiveResult(String result) {
        // A null or empty result does nothing, and no location is requested.
        if (result != null && !result.isEmpty()) {
            // Created before the serial is parsed, so GPS updates are stopped on both the failure
            // path and the success path.
            final GPSHound gpsHound = new GPSHound(this);

            try {
                // The whole result must parse as a long: for example, "12345" is stored, while
                // "AB12" shows "Bad Serial Number" and stops here.
                equipment.setSerial(Long.valueOf(result));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Snackbar.make(linearLayout, "Bad Serial Number", Snackbar.LENGTH_LONG).show();
                gpsHound.stopGPSUpdates();
                return;
            }

            equipment.setDate(new Date());
            // The position comes from the location cache read right after the hound is created.
            equipment.setLongitude(gpsHound.getLocationCache().getLongitude());
            equipment.setLatitude(gpsHound.getLocationCache().getLatitude());
            gpsHound.stopGPSUpdates();

            final View inputPrompt = LayoutInflater.from(EquipmentChooser.this).inflate(R.layout.input_prompt, null);
            ImageView imageView = inputPrompt.findViewById(R.id.input_prompt_icon);
            ScaleTextView scaleTextView = inputPrompt.findViewById(R.id.input_prompt_title);
            final ScaleEditText scaleEditText = inputPrompt.findViewById(R.id.input_prompt_edit_text);

            Drawable equipmentIcon = ContextCompat.getDrawable(this, R.drawable.ic_plus);
            String title = "Device Installation";
            String nameHint = "device name";

            // Types other than 1 and 2 keep the generic plus icon, title and hint set above.
            switch (HW_TYPE) {
                case 1:
                    equipmentIcon = ContextCompat.getDrawable(this, R.drawable.ic_gateway);
                    title = "Gateway Installation";
                    nameHint = "gateway name";
                    break;
                case 2:
                    equipmentIcon = ContextCompat.getDrawable(this, R.drawable.ic_sensor);
                    title = "Sensor Installation";
                    nameHint = "sensor name";
                    break;
            }

            imageView.setImageDrawable(equipmentIcon);
            scaleTextView.setText(title);
            scaleEditText.setHint(nameHint);

            // The builder's Install listener does nothing. The real handler is attached in onShow,
            // where it replaces the default action so the dialog stays open when the name is
            // empty.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setView(inputPrompt)
            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    Snackbar.make(linearLayout, "Canceled", Snackbar.LENGTH_LONG).show();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Snackbar.make(linearLayout, "Canceled", Snackbar.LENGTH_LONG).show();
                }
            })
            .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The name is stored before it is checked. An empty name shows a
                            // snackbar and leaves the dialog open for another try.
                            equipment.setName(scaleEditText.getText().toString());
                            if (equipment.getName() == null || equipment.getName().isEmpty()) Snackbar.make(view, "Give this device a name", Snackbar.LENGTH_SHORT).show();
                            else {
                                // The write starts before the dialog closes; the writer gets the
                                // layout as the view to report on.
                                new AsyncEquipmentWriter(context, equipment, linearLayout).execute();
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            });

            alertDialog.show();
        }
    }
}
