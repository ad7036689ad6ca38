/*
 * Each button opens EquipmentChooser with its own HW_TYPE value and closes this menu, so the menu
 * never stays on the back stack. Back opens a fresh Main instead.
 */
package com.valrinix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valrinix.ceresdroid.R;

/**
 * Leads to the gateways (HW_TYPE 1) or the sensors (HW_TYPE 2) in EquipmentChooser.
 */
public class EquipmentMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_menu_activity);
        setHardwareButton(R.id.equipment_menu_gateways_button, 1);
        setHardwareButton(R.id.equipment_menu_sensors_button, 2);
    }

    private void setHardwareButton(int buttonId, final int hwType) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hwType is captured per listener, so each button always sends the value it was
                // set up with (1 or 2).
                startActivity(new Intent(EquipmentMenu.this, EquipmentChooser.class).putExtra("HW_TYPE", hwType));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Main finishes itself when it opens this screen, so there is no Main underneath, and back
        // must start a new one.
        startActivity(new Intent(this, Main.class));
        finish();
    }
}
