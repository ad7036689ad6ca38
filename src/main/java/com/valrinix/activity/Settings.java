/*
 * Hosts the settings Chooser fragment in a container. On a fab tap it reads the fragment's
 * selection, sets and saves the UserAccount database, and hands over to a new Main.
 */
package com.valrinix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valrinix.ceresdroid.R;
import com.valrinix.core.FragmentProvider;
import com.valrinix.core.UserAccount;
import com.valrinix.ui.fragment.chooser.Chooser;

/**
 * Chooses the database that sign-in and the server's services use: checked is ceres, unchecked
 * ceresdev. The fab saves the choice and returns to Main.
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // After a recreation the fragment manager restores the existing chooser on its own, so the
        // chooser is added only on first creation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_content_fragment_container, FragmentProvider.getSettingsChooser())
                    .commit();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast relies on the container holding the Chooser that was added above.
                Chooser chooser = (Chooser) getSupportFragmentManager().findFragmentById(R.id.settings_content_fragment_container);
                // Only whether the selection is empty counts, not what is in it: no selection
                // gives ceresdev, and any selection gives ceres.
                UserAccount.getInstance().setDatabase(chooser.getSelected().isEmpty()
                        ? UserAccount.Database.ceresdev : UserAccount.Database.ceres);
                // The database is set in memory before saving, so the saved preferences hold the
                // new choice.
                UserAccount.getInstance().saveSettingsPreferences();
                startActivity(new Intent(Settings.this, Main.class));
                finish();
            }
        });
    }
}
