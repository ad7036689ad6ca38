/*
 * Runs a six-step wizard that records one field activity: choose a farm, an activity type and
 * crops, then enter labor hours, material usage and notes. Each step is a fragment placed by the
 * inherited FragmentSequencer. The floating button checks the current step, copies its input into
 * the shared model object, and moves forward. Back copies the input without checking it, then
 * moves backward. On the last step an AsyncActivityWriter saves the model off the main thread and
 * returns to Main. If the cached server data lacks farms, activity types or farms with crops, the
 * wizard is never built and the user is sent back to Main.
 */
package com.valrinix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valrinix.activity.menu.NavMenuHandler;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.FilePojoBridge;
import com.valrinix.core.FragmentProvider;
import com.valrinix.server.ServerValues;
import com.valrinix.server.model.ActivityType;
import com.valrinix.server.model.Crop;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.Inventory;
import com.valrinix.server.model.Labor;
import com.valrinix.server.model.MaterialUsage;
import com.valrinix.server.model.User;
import com.valrinix.ui.InputItem;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.fragment.NoteTaker;
import com.valrinix.ui.fragment.chooser.Chooser;
import com.valrinix.ui.fragment.expandablechooser.ExpandableChooser;
import com.valrinix.ui.fragment.inputlist.InputList;
import com.valrinix.ui.view.TitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity extends FragmentSequencer implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Indexed by step position 0–5, so the order must match the cases in getFragment and in the
     * button handler; setFragment reads the title for the current position from here.
     */
    private static final ArrayList<String> TITLES = new ArrayList<String>() {{
        add("SELECT FARM");
        add("SELECT ACTIVITY");
        add("SELECT CROPS");
        add("ENTER LABOR");
        add("MATERIALS USED");
        add("NOTES");
    }};

    /**
     * The record that every step writes into. getFragment builds each step from its current
     * values, so a step the user revisits shows what was entered before.
     */
    private com.valrinix.server.model.Activity activity;

    private TitleView titleView;
    private FloatingActionButton fab;

    private Context context;
    /**
     * True when exactly one farm has crops. Step 0 is then skipped at start, and back from step 1
     * leaves the wizard through onBackFirstFragment.
     */
    private boolean singleFarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The checks run in order and the first failure sets the title, so with no farms and no
        // activity types the dialog reads "No Farms Found".
        String cacheErrorMessage = null;
        if (ServerValues.getInstance().getFarms() == null || ServerValues.getInstance().getFarms().isEmpty()) cacheErrorMessage = "No Farms Found";
        else if (ServerValues.getInstance().getActivityTypes() == null || ServerValues.getInstance().getActivityTypes().isEmpty()) cacheErrorMessage = "Missing Data";
        else if (ServerValues.getInstance().getFarmsWithCrops() == null || ServerValues.getInstance().getFarmsWithCrops().isEmpty()) cacheErrorMessage = "No Crops Found";

        final String finalCacheErrorMessage = cacheErrorMessage;
        if (cacheErrorMessage != null)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                .setTitle(finalCacheErrorMessage)
                .setMessage("Please connect to the internet and restart this application to sync with our servers.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(context, Main.class));
                        ((Activity) context).finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        startActivity(new Intent(context, Main.class));
                        ((Activity) context).finish();
                    }
                })
                .setIcon(R.drawable.ic_alert_black)
                .show();
            }
        }, 250);
        else {
            setContentView(R.layout.activity_activity);

            // A fresh record for each wizard run; the date is taken when the wizard opens, not
            // when it is saved.
            activity = new com.valrinix.server.model.Activity();
            activity.setDate(new Date());

            titleView = findViewById(R.id.activity_content_title);
            // Tells the inherited sequencer where to place step fragments; it must be set before
            // the setFragment(0) call below.
            fragmentContainerId = R.id.activity_content_fragment_container;

            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = getCurrentFragment();
                    int position = getPosition();

                    // Steps 0–2 need a selection: with none, a snackbar is shown and the position
                    // stays the same. Steps 3 and 4 always advance, even with no input.
                    switch (position) {
                        case 0:
                            if (((Chooser) fragment).getSelected().isEmpty()) Snackbar.make(fab, "Select a Farm", Snackbar.LENGTH_LONG).show();
                            else {
                                setFarm(fragment);
                                next();
                            }
                            break;
                        case 1:
                            if (((Chooser) fragment).getSelected().isEmpty()) Snackbar.make(fab, "Select an Activity", Snackbar.LENGTH_LONG).show();
                            else {
                                setActivityType(fragment);
                                next();
                            }
                            break;
                        case 2:
                            if (((ExpandableChooser) fragment).getSelected().isEmpty()) Snackbar.make(fab, "Select Affected Crops", Snackbar.LENGTH_LONG).show();
                            else {
                                setCrops(fragment);
                                next();
                            }
                            break;
                        case 3:
                            setLabor(fragment);
                            next();
                            break;
                        case 4:
                            setMaterialUsage(fragment);
                            next();
                            break;
                        case 5:
                            setNotes(fragment);
                            // The button is disabled before the write starts, so repeated taps
                            // cannot start a second save; only a failed write enables it again.
                            fab.setEnabled(false);
                            new AsyncActivityWriter(context, activity, fab).execute();
                            break;
                    }
                }
            });

            // Step 0 is shown first even in single-farm mode, so the sequencer holds it below step
            // 1 when next() advances.
            setFragment(0);

            List<Farm> farmsWithCrops = ServerValues.getInstance().getFarmsWithCrops();
            // With one farm, for example a single farm that has crops, the farm is stored directly
            // and next() opens step 1 with the title "SELECT ACTIVITY". Crops, labor and materials
            // are still empty at this point, so nothing needs clearing.
            if (farmsWithCrops.size() == 1) {
                activity.setFarm(farmsWithCrops.get(0));
                singleFarm = true;
                next();
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    @Override
    protected Fragment getFragment(int position) {
        // Crops, labor and materials are each limited to the chosen farm, so these steps rely on
        // step 0 or the single-farm shortcut having set it.
        switch (position) {
            case 0:
                return FragmentProvider.getFarmWithCropsChooser(activity.getFarm());
            case 1:
                return FragmentProvider.getActivityTypeChooser(activity.getActivityType());
            case 2:
                return FragmentProvider.getCropsExpandableChooser(activity.getFarm(), activity.getCrops());
            case 3:
                return FragmentProvider.getLaborInputList(activity.getFarm(), activity.getLabor());
            case 4:
                return FragmentProvider.getMaterialUsageInputList(activity.getFarm(), activity.getMaterial());
            case 5:
                return FragmentProvider.getNoteTaker(activity.getNotes());
        }

        // Reached only for positions outside 0–5.
        return null;
    }

    @Override
    protected void setFragment(int position) {
        super.setFragment(position);

        // Position 5 is the last step, so the button shows a done icon there and a forward icon
        // everywhere else.
        if (getPosition() == 5)
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done_white));
        else
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_forward_white));

        titleView.setTitle(TITLES.get(getPosition()));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer != null) {
            // An open drawer takes the back press and closes; the wizard position is not changed.
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else {
                Fragment fragment = getCurrentFragment();
                int position = getPosition();

                // Input is kept without any check so that it survives going back. Position 0 has
                // no case because the farm is only stored through the button, where a changed farm
                // also clears the data that depends on it.
                switch (position) {
                    case 1:
                        setActivityType(fragment);
                        break;
                    case 2:
                        setCrops(fragment);
                        break;
                    case 3:
                        setLabor(fragment);
                        break;
                    case 4:
                        setMaterialUsage(fragment);
                        break;
                    case 5:
                        setNotes(fragment);
                        break;
                }

                // In single-farm mode step 1 acts as the first step, so back goes to the exit
                // handling instead of the hidden farm chooser.
                if (singleFarm && position == 1) onBackFirstFragment();
                else back();
            }
        }
    }

    /**
     * The farm comes from the first selected item. Crops, labor and materials are cleared only when
     * the farm actually differs by equals, so reselecting the same farm keeps them.
     */
    private void setFarm(Fragment fragment) {
        // Uses the first selected item only. The caller has already checked that the selection is
        // not empty.
        Farm selectedFarm = (Farm) ((SelectableItem) ((Chooser) fragment).getSelected().get(0)).getValue();
        // A null current farm never equals the selection, so the first choice always gets stored.
        // Changing farms resets crops, labor and materials because they belong to the old farm.
        if (!selectedFarm.equals(activity.getFarm())) {
            activity.setFarm(selectedFarm);
            activity.setCrops(new ArrayList<Crop>());
            activity.setLabor(new ArrayList<Labor>());
            activity.setMaterial(new ArrayList<MaterialUsage>());
        }
    }

    private void setActivityType(Fragment fragment) {
        Chooser chooser = (Chooser) fragment;
        // An empty selection leaves the earlier type in place. This matters on the back path,
        // which does not check the selection.
        if (!chooser.getSelected().isEmpty())
            activity.setActivityType((ActivityType) ((SelectableItem) chooser.getSelected().get(0)).getValue());
    }

    private void setCrops(Fragment fragment) {
        ArrayList<Crop> crops = new ArrayList<>();

        // The whole crop list is replaced, so an empty selection on the back path stores an empty
        // list.
        ArrayList<Object> uncastedCrops = ((ExpandableChooser) fragment).getSelected();
        for (Object uncastedCrop : uncastedCrops) {
            crops.add((Crop) uncastedCrop);
        }

        activity.setCrops(crops);
    }

    private void setLabor(Fragment fragment) {
        // Each non-blank entry becomes a Labor for its user. It replaces an earlier entry for the
        // same user at the same index, or is added at the end. For example, "2.5" for a user
        // stores 2.5 hours, and a later "3" replaces it in place.
        ArrayList<InputItem> userInputItems = ((InputList) fragment).getListAdapter().getItems();

        for (InputItem inputItem : userInputItems) {
            if (inputItem.getValue() != null && inputItem.getValue().length() != 0) {
                Labor savedLabor = null;

                try {
                    // Creates the list if the model has none, so the matching loop and add below
                    // have a list to work on.
                    if (activity.getLabor() == null) activity.setLabor(new ArrayList<Labor>());

                    for (Labor labor : activity.getLabor()) {
                        // Compares references, so an earlier entry matches only if it holds the
                        // same User instance as this input item.
                        if (labor.getUser() == inputItem.getObject()) {
                            savedLabor = labor;
                            break;
                        }
                    }

                    Labor labor = new Labor();
                    labor.setUser((User) inputItem.getObject());
                    // Text that is not a number, such as "abc", throws NumberFormatException here.
                    // That item is skipped, and the other items are still processed.
                    labor.setHours(Double.valueOf(inputItem.getValue().toString()));

                    if (savedLabor != null)
                        activity.getLabor().set(activity.getLabor().indexOf(savedLabor), labor);
                    else
                        activity.getLabor().add(labor);
                } catch (NumberFormatException nfe) {
                }
            }
        }
    }

    private void setMaterialUsage(Fragment fragment) {
        // Same matching and replace-or-append scheme as setLabor, keyed on the Inventory object
        // and storing the parsed amount used.
        ArrayList<InputItem> materialInputItems = ((InputList) fragment).getListAdapter().getItems();

        for (InputItem inputItem : materialInputItems) {
            if (inputItem.getValue() != null && inputItem.getValue().length() != 0) {
                MaterialUsage savedMaterialUsage = null;

                try {
                    if (activity.getMaterial() == null) activity.setMaterial(new ArrayList<MaterialUsage>());

                    for (MaterialUsage materialUsage : activity.getMaterial()) {
                        if (materialUsage.getInventory() == inputItem.getObject()) {
                            savedMaterialUsage = materialUsage;
                            break;
                        }
                    }

                    MaterialUsage materialUsage = new MaterialUsage();
                    materialUsage.setInventory((Inventory) inputItem.getObject());
                    // A value that does not parse skips only this item; earlier and later items
                    // are still applied.
                    materialUsage.setUsed(Double.valueOf(inputItem.getValue().toString()));

                    if (savedMaterialUsage != null)
                        activity.getMaterial().set(activity.getMaterial().indexOf(savedMaterialUsage), materialUsage);
                    else
                        activity.getMaterial().add(materialUsage);
                } catch (NumberFormatException nfe) {
                }
            }
        }
    }

    private void setNotes(Fragment fragment) {
        activity.setNotes(((NoteTaker) fragment).getNotes());
    }

    @Override
    protected void onBackFirstFragment() {
        // An empty crop list counts as nothing entered, so the wizard closes without asking.
        // Otherwise a confirmation dialog appears after 250 ms.
        if (activity.getCrops() == null || activity.getCrops().isEmpty()) {
            startActivity(new Intent(context, Main.class));
            ((Activity) context).finish();
        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                    .setTitle("Exit Recording Activity?")
                    .setMessage("WARNING: Any data you have entered will be lost.")
                    .setNegativeButton("KEEP RECORDING", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(context, Main.class));
                            ((Activity) context).finish();
                        }
                    })
                    .setIcon(R.drawable.ic_alert_black)
                    .show();
                }
            }, 250);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavMenuHandler.handleNavigationItemSelected(this, item);
    }

    /**
     * A static nested task, so it holds only the context, record and button passed in. It returns
     * any IOException as its result, so the outcome is handled on the main thread.
     */
    private static class AsyncActivityWriter extends AsyncTask<Void, Void, Exception> {
        private final Context context;
        private final com.valrinix.server.model.Activity activity;
        private final View view;

        public AsyncActivityWriter(Context context, com.valrinix.server.model.Activity activity, View view) {
            this.context = context;
            this.activity = activity;
            this.view = view;
        }

        @Override
        @WorkerThread
        protected Exception doInBackground(Void... voids) {
            try {
                // A null result means the write succeeded.
                FilePojoBridge.getInstance().writeActivity(activity);
                return null;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return ioe;
            }
        }

        @Override
        @MainThread
        public void onPostExecute(Exception exception) {
            // On failure the button is enabled again and an indefinite yellow snackbar offers
            // RETRY. Retry starts a new task because an AsyncTask instance can only be executed
            // once.
            if (exception != null) {
                view.setEnabled(true);
                final Snackbar snackbar = Snackbar.make(view, "ERROR SAVING ACTIVITY", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View actionButton) {
                        new AsyncActivityWriter(context, activity, view).execute();
                    }
                }).setActionTextColor(Color.YELLOW);
                TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                // On success, the confirmation stays up for 2000 ms. It is then dismissed, Main is
                // opened, and this wizard finishes.
                final Snackbar snackbar = Snackbar.make(view, "Activity Saved", Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        context.startActivity(new Intent(context, Main.class));
                        ((Activity) context).finish();
                    }
                }, 2000);
            }
        }
    }
}
