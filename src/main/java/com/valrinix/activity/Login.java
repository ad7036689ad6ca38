/*
 * Collects a username and password, checks them with the server and then loads the server data.
 * Each button tap runs AsyncAuthenticate. It copies the fields into the UserAccount singleton on
 * the main thread, calls the authentication service in the background and parses the JSON reply
 * with Gson. If the reply carries a uid and no error, an AsyncRetrieveServerValues task runs. When
 * that task succeeds, Main opens, the credentials are saved and Login finishes. Back presses are
 * ignored, so leaving this screen requires a successful login or the navigation drawer.
 */
package com.valrinix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.valrinix.activity.menu.NavMenuHandler;
import com.valrinix.ceresdroid.R;
import com.valrinix.core.UserAccount;
import com.valrinix.server.AsyncRetrieveServerValues;
import com.valrinix.server.ServiceRequester;
import com.valrinix.server.model.AuthenticationResponse;
import com.valrinix.ui.scaleview.ScaleEditText;
import com.valrinix.ui.view.TitleView;

import java.io.IOException;

/**
 * Activity which gathers credentials from the user and passes them to
 * the server api for authentication. If successful, the {@link UserAccount}
 * singleton is initialized and we retrieve {@link ServerValues}
 * from the server.
 *
 * <p>Contains nested {@link AsyncTask}: {@link AsyncAuthenticate}. See
 * class docs for details.</p>
 *
 * @see {@link UserAccount}
 * @see {@link AsyncAuthenticate}
 */
public class Login extends PermissionsRequester implements NavigationView.OnNavigationItemSelectedListener {

    private ScaleEditText username;
    private ScaleEditText password;
    private FloatingActionButton fab;
    private Context context;
    private DrawerLayout drawerLayout;
    private TitleView titleView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        context = this;

        titleView = findViewById(R.id.login_content_title_view);
        // The title depends on the database currently selected in UserAccount: ceres shows
        // "Ceres", and any other value shows "Ceres Dev".
        if (UserAccount.getInstance().getDatabase().equals(UserAccount.Database.ceres))
            titleView.setTitle("Ceres");
        else
            titleView.setTitle("Ceres Dev");

        Toolbar toolbar = findViewById(R.id.login_toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        username = findViewById(R.id.login_activity_username_edit_text);
        password = findViewById(R.id.login_activity_password_edit_text);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task; the button is not disabled while it runs.
                new AsyncAuthenticate().execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Override to do nothing.
    }

    /**
     * {@link AsyncTask} for passing credentials to server
     * and initializing {@link UserAccount} if
     * successful.
     *
     * @see {@link UserAccount}
     *
     */
    private class AsyncAuthenticate extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the text fields are read here;
            // doInBackground then reads the values back from UserAccount.
            UserAccount.getInstance().setUsername(username.getText().toString());
            UserAccount.getInstance().setPassword(password.getText().toString());
        }

        @Override
        protected String doInBackground(final Void... params) {
            // Stays null when the service throws IOException; onPostExecute treats that the same
            // as an empty reply.
            String authenticationResponse = null;
            try {
                authenticationResponse = ServiceRequester.getAuthenticationService(
                        UserAccount.getInstance().getUsername(),
                        UserAccount.getInstance().getPassword(),
                        UserAccount.getInstance().getDatabase());
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
            return authenticationResponse;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply is reported as a connectivity problem, without telling it
            // apart from other I/O failures.
            if (result == null || result.equals("")) {
                Snackbar.make(fab, "No Internet Connectivity", Snackbar.LENGTH_LONG).show();
            } else {
                final AuthenticationResponse response = new Gson().fromJson(result, AuthenticationResponse.class);
                // Two checks run in order: a non-empty error field is rejected first, then a reply
                // without an error but with a null uid is rejected as well.
                if (response.getError() != null && !response.getError().equals("")) {
                    Snackbar.make(fab, "Invalid Credentials", Snackbar.LENGTH_LONG).show();
                } else if (response.getUid() == null) {
                    Snackbar.make(fab, "Invalid Credentials", Snackbar.LENGTH_LONG).show();
                } else {
                    // An anonymous subclass that handles the retrieval result. The base
                    // onPostExecute runs only on the success path. A null result counts as
                    // success, just like false.
                    AsyncRetrieveServerValues asyncRetrieveServerValues = new AsyncRetrieveServerValues() {

                        @Override
                        public void onPostExecute(final Boolean error) {
                            if (error != null && error)
                                Snackbar.make(fab, "Please Try Again", Snackbar.LENGTH_LONG).show();
                            else {
                                super.onPostExecute(error);
                                startActivity(new Intent(context, Main.class));
                                // Credentials are saved only after both authentication and
                                // server-value retrieval have succeeded.
                                UserAccount.getInstance().saveCredentials();
                                Login.this.finish();
                            }
                        }
                    };
                    asyncRetrieveServerValues.execute();
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavMenuHandler.handleNavigationItemSelected(this, item);
    }
}
