package com.valrinix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valrinix.activity.menu.NavMenuHandler;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.UserAccount;
import com.valrinix.server.ServerSync;

/**
 * The launcher and home screen, which every screen returns to. Without saved credentials it opens
 * Login; otherwise it leads to recording an activity, logging an issue and the equipment, and
 * syncs with the server.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserAccount.getInstance().exists()) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        setContentView(R.layout.main_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setScreenButton(R.id.main_activity_button, Activity.class);
        setScreenButton(R.id.main_issue_button, Issue.class);
        setScreenButton(R.id.main_equipment_button, EquipmentMenu.class);

        new ServerSync().execute();
    }

    /**
     * The chosen screen takes this one's place; it starts a new Main when it is done.
     */
    private void setScreenButton(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Main.this, screen));
                finish();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavMenuHandler.handleNavigationItemSelected(this, item);
    }
}
