/*
 * Guides the user through five steps to record an issue: farm, issue category, issue, affected
 * crops and notes, filling one Issue model along the way. onCreate first checks that the server
 * data is present; if anything is missing, a dialog sends the user back to Main. The floating
 * button checks the current step's selection, copies it into the issue and moves forward, and on
 * the last step it saves through AsyncIssueWriter. Back copies the current step's selection
 * without checking it and moves back. When only one farm has crops, the farm step is skipped. The
 * title and the button icon follow the current position.
 */
package com.valrinix.activity;

import android.app.Activity;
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
import com.valrinix.server.model.Crop;
import com.valrinix.server.model.Farm;
import com.valrinix.server.model.IssueSubtype;
import com.valrinix.server.model.IssueType;
import com.valrinix.ui.SelectableItem;
import com.valrinix.ui.fragment.NoteTaker;
import com.valrinix.ui.fragment.chooser.Chooser;
import com.valrinix.ui.fragment.expandablechooser.ExpandableChooser;
import com.valrinix.ui.view.TitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity for recording an {@link com.valrinix.server.model.Issue}.
 *
 * <p>Nested is a {@link AsyncTask}, {@link AsyncIssueWriter},
 * for saving data. This request is handled asynchronously.</p>
 *
 * @see {@link com.valrinix.server.model.Issue}
 * @see {@link AsyncIssueWriter}
 */
public class Issue extends FragmentSequencer implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Indexed by position 0 to 4, in the same order as the cases in getFragment; setFragment looks
     * up TITLES.get(getPosition()), so adding a step also needs a title here.
     */
    private static final ArrayList<String> TITLES = new ArrayList<String>() {{
        add("SELECT FARM");
        add("SELECT ISSUE CATEGORY");
        add("SELECT ISSUE");
        add("SELECT CROPS");
        add("NOTES");
    }};
    /**
     * Holds this activity; it is used to build dialogs and intents and is cast back to Issue or
     * Activity before calling finish.
     */
    private Context context;
    private FloatingActionButton fab;

    /**
     * The issue being built. It is created only when the server data check passes.
     */
    private com.valrinix.server.model.Issue issue;
    private TitleView titleView;

    /**
     * True when exactly one farm has crops. The farm chooser is then skipped, and pressing back on
     * step 1 leaves the activity.
     */
    private boolean singleFarm;

    /**
     * {@inheritDoc}
     *
     * <p>Checks for necessary pre-requisite data to be downloaded from server
     * such as farm, activity type, and crop data.</p>
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        String dataNotFoundMessage = null;
        // The checks run in order and the first failure decides the message. For example, if farms
        // exist but activity types are empty, the title is "Missing Data" even when crops are also
        // missing.
        if (ServerValues.getInstance().getFarms() == null || ServerValues.getInstance().getFarms().isEmpty())
            dataNotFoundMessage = "No Farms Found";
        else if (ServerValues.getInstance().getActivityTypes() == null || ServerValues.getInstance().getActivityTypes().isEmpty())
            dataNotFoundMessage = "Missing Data";
        else if (ServerValues.getInstance().getFarmsWithCrops() == null || ServerValues.getInstance().getFarmsWithCrops().isEmpty())
            dataNotFoundMessage = "No Crops Found";

        final String finalDataNotFoundMessage = dataNotFoundMessage;
        if (dataNotFoundMessage != null) {
            // In this branch no layout is set and issue, fab and titleView are not assigned. The
            // delayed dialog is the only path out, and both OK and cancel return to Main.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle(finalDataNotFoundMessage)
                            .setMessage("Please connect to the internet and restart this application to sync with our servers.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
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
                            .setIcon(R.drawable.ic_alert_black).show();
                }
            }, 250);
        } else {
            // The layout and all step state are set up only when the required data is present.
            setContentView(R.layout.issue_activity);

            issue = new com.valrinix.server.model.Issue();
            issue.setDate(new Date());

            titleView = findViewById(R.id.issue_content_title);
            // Must be set before setFragment(0) below, because FragmentSequencer replaces the
            // fragment inside this container.
            fragmentContainerId = R.id.issue_content_fragment_container;

            // Assigned before the first setFragment call, because the overridden setFragment
            // changes the button's icon.
            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is cast according to position, matching what getFragment built:
                    // a Chooser for steps 0 to 2, an ExpandableChooser for step 3 and a NoteTaker
                    // for step 4.
                    final Fragment fragment = getCurrentFragment();

                    final int position = getPosition();
                    switch (position) {
                        case 0:
                            // With an empty selection, only a hint is shown and the step stays the
                            // same.
                            if (((Chooser) fragment).getSelected().isEmpty())
                                Snackbar.make(fab, "Select a Farm", Snackbar.LENGTH_LONG).show();
                            else {
                                setFarm(fragment);
                                next();
                            }
                            break;
                        case 1:
                            if (((Chooser) fragment).getSelected().isEmpty())
                                Snackbar.make(fab, "Select an Issue Category", Snackbar.LENGTH_LONG).show();
                            else {
                                setIssueType(fragment);
                                next();
                            }
                            break;
                        case 2:
                            if (((Chooser) fragment).getSelected().isEmpty())
                                Snackbar.make(fab, "Select an Issue", Snackbar.LENGTH_LONG).show();
                            else {
                                setIssueSubtype(fragment);
                                next();
                            }
                            break;
                        case 3:
                            if (((ExpandableChooser) fragment).getSelected().isEmpty())
                                Snackbar.make(fab, "Select Affected Crops", Snackbar.LENGTH_LONG).show();
                            else {
                                setCrops(fragment);
                                next();
                            }
                            break;
                        case 4:
                            // Notes need no selection. The button is disabled so a second tap
                            // cannot start another save; the writer enables it again only on
                            // failure.
                            setNotes(fragment);
                            fab.setEnabled(false);
                            new AsyncIssueWriter(context, issue, fab).execute();
                            break;
                    }
                }
            });

            // Step 0 is shown first, then replaced right away if the single-farm case below
            // applies.
            setFragment(0);

            final List<Farm> farmsWithCrops = ServerValues.getInstance().getFarmsWithCrops();
            // The earlier check guarantees this list is non-empty. With exactly one entry, the
            // farm is stored directly and next() moves to step 1 without going through setFarm, so
            // the crops are not reset here.
            if (farmsWithCrops.size() == 1) {
                issue.setFarm(farmsWithCrops.get(0));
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
    protected Fragment getFragment(final int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FragmentProvider.getFarmWithCropsChooser(issue.getFarm());
                break;
            case 1:
                fragment = FragmentProvider.getIssueTypeChooser(issue);
                break;
            case 2:
                fragment = FragmentProvider.getIssueSubtypeChooser(issue);
                break;
            case 3:
                fragment = FragmentProvider.getCropsExpandableChooser(issue.getFarm(), issue.getCrops());
                break;
            case 4:
                fragment = FragmentProvider.getNoteTaker(issue.getNotes());
                break;
        }
        return fragment;
    }

    @Override
    protected void setFragment(final int position) {
        // The parent updates position, unless the requested position is negative; in that case
        // onBackFirstFragment runs and position keeps its old value. The icon and title below then
        // read getPosition(). For example, next() from 3 shows the done icon and "NOTES".
        super.setFragment(position);
        if (getPosition() == 4)
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done_white));
        else
            fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_forward_white));
        titleView.setTitle(TITLES.get(getPosition()));
    }

    @Override
    public void onBackPressed() {
        // If the layout has no drawer, back does nothing.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // The current step's selection is saved without checking it, so moving back keeps
                // what was entered. Step 0 is not saved here.
                final Fragment fragment = getCurrentFragment();
                final int position = getPosition();

                switch (position) {
                    case 1:
                        setIssueType(fragment);
                        break;
                    case 2:
                        setIssueSubtype(fragment);
                        break;
                    case 3:
                        setCrops(fragment);
                        break;
                    case 4:
                        setNotes(fragment);
                        break;
                }

                // At position 0 without a single farm, back() requests -1, which also ends in
                // onBackFirstFragment.
                if (singleFarm && position == 1) // Special case: we don't want to return to previous fragment.
                    onBackFirstFragment();
                else
                    back();
            }
        }
    }

    @Override
    protected void onBackFirstFragment() {
        // Confirmation is asked only after crops have been stored, by step 3 via the button or by
        // pressing back on it. Otherwise the activity returns to Main at once. KEEP Logging only
        // closes the dialog.
        if (issue.getCrops() != null && !issue.getCrops().isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("Exit Logging Issue?")
                            .setMessage("WARNING: Any data you have entered will be lost.")
                            .setNegativeButton("KEEP Logging", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivity(new Intent(context, Main.class));
                                    ((Issue) context).finish();
                                }
                            })
                            .setIcon(R.drawable.ic_alert_black).show();
                }
            }, 250);
        } else {
            startActivity(new Intent(context, Main.class));
            ((Issue) context).finish();
        }
    }

    /**
     * Uses the first selected item. When the farm differs from the stored one, the crops are
     * replaced with an empty list, because the crop chooser is built for the stored farm. Choosing
     * the same farm again keeps the crops.
     */
    private void setFarm(final Fragment fragment) {
        final Chooser chooser = (Chooser) fragment;
        if (!chooser.getSelected().isEmpty()) {
            final Farm selectedFarm = (Farm) ((SelectableItem) chooser.getSelected().get(0)).getValue();
            if (!selectedFarm.equals(issue.getFarm())) {
                issue.setFarm(selectedFarm);
                issue.setCrops(new ArrayList<Crop>());
            }
        }
    }

    /**
     * Uses the first selected item; an empty selection leaves the previous type in place.
     */
    private void setIssueType(final Fragment fragment) {
        final Chooser chooser = (Chooser) fragment;
        if (!chooser.getSelected().isEmpty())
            issue.setIssueType((IssueType) ((SelectableItem) chooser.getSelected().get(0)).getValue());
    }

    /**
     * Same pattern as setIssueType: the first selected item wins, and an empty selection keeps the
     * old subtype.
     */
    private void setIssueSubtype(final Fragment fragment) {
        final Chooser chooser = (Chooser) fragment;
        if (!chooser.getSelected().isEmpty())
            issue.setIssueSubtype((IssueSubtype) ((SelectableItem) chooser.getSelected().get(0)).getValue());
    }

    /**
     * Always replaces the crop list, even with an empty one when called from back. Every selected
     * object is cast to Crop.
     */
    private void setCrops(final Fragment fragment) {
        final ArrayList<Crop> crops = new ArrayList<>();
        final ArrayList<Object> uncastedCrops = ((ExpandableChooser) fragment).getSelected();
        for (final Object uncastedCrop : uncastedCrops) {
            crops.add((Crop) uncastedCrop);
        }
        issue.setCrops(crops);
    }

    /**
     * Copies whatever the NoteTaker currently holds, even when it is empty.
     */
    private void setNotes(final Fragment fragment) {
        issue.setNotes(((NoteTaker) fragment).getNotes());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; all other items go to the parent.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        return NavMenuHandler.handleNavigationItemSelected(this, item);
    }

    /**
     * {@link AsyncTask} which handles the serialization of
     * the issue to {@link com.valrinix.core.FilePojoBridge}.
     *
     * <p>Shows a message on result.</p>
     *
     * @see {@link FilePojoBridge}
     */
    private static class AsyncIssueWriter extends AsyncTask<Void, Void, Exception> {

        /**
         * view is the floating button; it anchors the snackbars and is enabled again on failure.
         */
        private final Context context;
        private final com.valrinix.server.model.Issue issue;
        private final View view;

        public AsyncIssueWriter(final Context context, final com.valrinix.server.model.Issue issue, final View view) {
            this.context = context;
            this.issue = issue;
            this.view = view;
        }

        @WorkerThread
        @Override
        protected Exception doInBackground(final Void... voids) {
            // A null return means the issue was written; the IOException is returned so that
            // onPostExecute on the main thread can report it.
            Exception exception = null;
            try {
                FilePojoBridge.getInstance().writeIssue(issue);
            } catch (final IOException ioe) {
                exception = ioe;
                ioe.printStackTrace();
            }
            return exception;
        }

        @MainThread
        @Override
        public void onPostExecute(final Exception exception) {
            if (exception != null) {
                // The button is enabled again so the user can save again through it or through
                // RETRY, which starts a new writer with the same issue.
                view.setEnabled(true);
                final Snackbar snackbar = Snackbar.make(view, "ERROR SAVING ISSUE", Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View actionButton) {
                                new AsyncIssueWriter(context, issue, view).execute();
                            }
                        }).setActionTextColor(Color.YELLOW);
                final TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.YELLOW);
                snackbar.show();
            } else {
                final Snackbar snackbar = Snackbar.make(view, "Issue Saved", Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                // After 2000 ms on the main thread, the snackbar is dismissed, Main is opened and
                // this activity finishes; the cast requires the context to be an Issue.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                        context.startActivity(new Intent(context, Main.class));
                        ((Issue) context).finish();
                    }
                }, 2000);
            }
        }
    }
}
