/*
 * Runs the signed-in home screen. It fetches the user's profile, menu flags and notification
 * counts from the server using the login id and password stored in preferences, and loads the post
 * feed into a list. Server flags are copied into static Config fields, and only then do they turn
 * hidden drawer items and the badge bar visible. Counts are refetched when a shared Config flag is
 * seen by a 3-second poll inside a self-restarting 60-second timer. Icons, drawer items and the
 * action button open other screens, often passing their choice through static Config fields.
 * Logout needs a confirm dialog and clears the saved session only when the server answers with its
 * success text.
 */
package com.velvirio.edmc;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call here reads LoginId and Password from the private "userInfo" preferences when
 * the call is made. A changed session is therefore picked up without recreating the activity.
 */
public class UserAreaActivity extends AppCompatActivity {

    //For Storage permission
    private int STORAGE_PERMISSION_CODE = 1;
    //Navigation
    Toolbar toolbar;
    /**
     * The drawer and its toggle are fields because the menu listener closes the drawer and
     * onPostCreate syncs the toggle after state restore.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Menu items are looked up by id on every visibility change, and showUserProfile fills the
     * header view.
     */
    NavigationView navigationView;
    //Notification
    RelativeLayout badgeLayout;
    /**
     * Tapping any of these icons opens the notification list with a filter; each icon has a
     * matching count badge in the next field.
     */
    private ImageView ivFit, ivHeldup, ivUnfit, ivBlood, ivUrine, ivXray, ivNotification;
    /**
     * One count badge per icon. They start invisible, and showNotificationCount shows only those
     * whose count is other than "0" or "null".
     */
    private TextView bnFit, bnHeldup, bnUnfit, bnBlood, bnUrine, bnXray, bnNotification;
    FrameLayout timeLineLayout;
    /**
     * Shown whenever a feed load gives nothing to display: an unauthorised reply, an unparseable
     * body or a network error.
     */
    private ImageView ivNoRecord;
    /**
     * Created by the first getPost call and reused. Every feed request is tagged with this
     * activity so that a new load can cancel the previous one.
     */
    private RequestQueue queue;
    /**
     * Holds the current 60-second polling cycle. checkNotificationCount replaces it each cycle, so
     * onDestroy cancels the live one.
     */
    private CountDownTimer notificationTimer;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * can never exit.
     */
    private long backPressTime;// for app exit

    /**
     * Builds the screen in a fixed order: storage check, drawer, hidden menu items and badges,
     * click handlers, then the first data loads and timers. Views must be found before the
     * listeners and loaders that use them are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Storage Permission access
        setContentView(R.layout.activity_user_area);
        // If access is already granted, the app folder is made now. Otherwise, only the
        // pre-Android 11 request reports back through onRequestPermissionsResult, which then makes
        // it.
        if (checkPermission()) {
            makeAppDir();
        } else {
            requestPermission();
        }

        //Navigation Toolbar
        toolbar = findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.activity_user_area);
        // The toggle links the toolbar's navigation icon to the drawer; the two string ids are the
        // accessibility descriptions for opening and closing it.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as the drawer listener lets it animate its icon while the drawer
        // slides.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        navigationView = findViewById(R.id.navigation_view);

        //Navigation menu items visibility
        navigationView.getMenu().findItem(R.id.nav_personal_profile).setVisible(false);
        // Every optional drawer entry starts hidden and is shown only by setUserAppOperation when
        // its server flag reads "Yes". Entries not listed here, such as log out and web, keep the
        // visibility set in the menu resource.
        navigationView.getMenu().findItem(R.id.nav_pre_registration).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_medical_result).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_account_transaction).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_location).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_message).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_promotion).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_introducer).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_user).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_term_condition).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_help).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_share).setVisible(false);

        //Notification menu items visibility
        badgeLayout = findViewById(R.id.badgeLayout);
        // The whole badge bar stays invisible until the view_badge_layout flag reads "Yes".
        // INVISIBLE keeps its space in the layout, unlike GONE.
        badgeLayout.setVisibility(View.INVISIBLE);

        ivFit = findViewById(R.id.ivFit);
        ivHeldup = findViewById(R.id.ivHeldup);
        ivUnfit = findViewById(R.id.ivUnfit);
        ivBlood = findViewById(R.id.ivBlood);
        ivUrine = findViewById(R.id.ivUrine);
        ivXray = findViewById(R.id.ivXray);
        ivNotification = findViewById(R.id.ivNotification);

        bnFit = findViewById(R.id.bnFit);
        bnHeldup = findViewById(R.id.bnHeldup);
        bnUnfit = findViewById(R.id.bnUnfit);
        bnBlood = findViewById(R.id.bnBlood);
        bnUrine = findViewById(R.id.bnUrine);
        bnXray = findViewById(R.id.bnXray);
        bnNotification = findViewById(R.id.bnNotification);

        // Counts stay hidden until a value other than "0" or "null" arrives.
        bnFit.setVisibility(View.INVISIBLE);
        bnHeldup.setVisibility(View.INVISIBLE);
        bnUnfit.setVisibility(View.INVISIBLE);
        bnBlood.setVisibility(View.INVISIBLE);
        bnUrine.setVisibility(View.INVISIBLE);
        bnXray.setVisibility(View.INVISIBLE);
        bnNotification.setVisibility(View.INVISIBLE);

        //Layout views
        timeLineLayout = findViewById(R.id.timeLineLayout);
        ivNoRecord = findViewById(R.id.ivNoRecord);

        //Start Notification Service
        startService(new Intent(this, MyFirebaseMessagingService.class));


        //Notification events
        ivFit.setOnClickListener(new View.OnClickListener() {
            // Each icon handler writes its filter word into the static Config field, starts the
            // list screen and finishes this one, so back from the list does not return here. The
            // words differ in case and must match exactly, e.g. "FIT" but "Blood".
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "FIT";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        ivHeldup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "HELD-UP";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        ivUnfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "UNFIT";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        ivBlood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "Blood";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        ivUrine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "Urine";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        ivXray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "Xray";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });
        // The bell icon sets "All" instead of a type name.
        ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.KEY_NOTIFICATION_TYPE = "All";
                Intent notificationActivityIntent = new Intent(UserAreaActivity.this, NotificationListActivity.class);
                startActivity(notificationActivityIntent);
                finish();
            }
        });

        //Navigation menu items events
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Most entries start their screen and finish this one. Personal profile, terms,
                // share and web keep this screen on the back stack, and log out only opens the
                // confirm dialog.
                switch (item.getItemId()) {
                    case R.id.nav_account_transaction:
                        Intent accountTransactionActivityIntent = new Intent(UserAreaActivity.this, AccountTransactionListActivity.class);
                        startActivity(accountTransactionActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_help:
                        Intent helpActivityIntent = new Intent(UserAreaActivity.this, HelpActivity.class);
                        startActivity(helpActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_introducer:
                        Intent introducerActivityIntent = new Intent(UserAreaActivity.this, IntroducerListActivity.class);
                        startActivity(introducerActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_location:
                        Intent locationActivityIntent = new Intent(UserAreaActivity.this, UserLocationActivity.class);
                        startActivity(locationActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    // Logout does not leave the screen here; the dialog decides, and the drawer
                    // closes either way.
                    case R.id.nav_log_out:
                        processLogOutAlert();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_medical_result:
                        Intent medicalHistoryActivity = new Intent(UserAreaActivity.this, MedicalResultListActivity.class);
                        startActivity(medicalHistoryActivity);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_message:
                        Intent messageActivityIntent = new Intent(UserAreaActivity.this, UnderConstructionActivity.class);
                        startActivity(messageActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    // There is no finish here, so back from the profile returns to this screen.
                    case R.id.nav_personal_profile:
                        Intent personalProfileActivityIntent = new Intent(UserAreaActivity.this, PersonalProfileActivity.class);
                        startActivity(personalProfileActivityIntent);
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_pre_registration:
                        Intent preRegistrationListActivityIntent = new Intent(UserAreaActivity.this, PreRegistrationListActivity.class);
                        startActivity(preRegistrationListActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_promotion:
                        Intent promotionActivityIntent = new Intent(UserAreaActivity.this, UnderConstructionActivity.class);
                        startActivity(promotionActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_share:
                        // A plain-text send intent wrapped in a chooser, so the user picks the
                        // target app each time; subject and body go in the standard extras.
                        Intent myIntent = new Intent(Intent.ACTION_SEND);
                        myIntent.setType("text/plain");
                        String shareBody = "Hi! You can use this app for your medical service! https://play.google.com/store/apps/details?id=com.velvirio.edmc";
                        String shareSub = "EDMC";
                        myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(myIntent, "Share Using"));
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_term_condition:
                        Intent termConditionActivityIntent = new Intent(UserAreaActivity.this, TermConditionActivity.class);
                        startActivity(termConditionActivityIntent);
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_user:
                        Intent userListActivityIntent = new Intent(UserAreaActivity.this, UserListActivity.class);
                        startActivity(userListActivityIntent);
                        finish();
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.nav_web:
                        // The address goes through the static Config.KEY_PASS rather than the
                        // Intent. The action button sets the same field to "0", so whichever runs
                        // last decides its value.
                        Config.KEY_PASS = "http://medical-center.example";
                        Intent webActivityIntent = new Intent(UserAreaActivity.this, WebActivity.class);
                        startActivity(webActivityIntent);
                        item.setChecked(true);
                        drawerLayout.closeDrawers();
                        break;
                }
                // Returning false tells NavigationView not to show the item as selected itself;
                // the setChecked calls above are the only checking done.
                return false;
            }
        });

        //FAB
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets KEY_PASS to "0" before opening PostActivity, replacing any address left by
                // the web entry.
                Config.KEY_PASS = "0";
                Intent postActivityIntent = new Intent(UserAreaActivity.this, PostActivity.class);
                startActivity(postActivityIntent);
                finish();
            }
        });

        //Application Data
        getUserProfile();
        // These calls start independent background loads whose answers can arrive in any order;
        // each one updates only its own views.
        getUserAppOperation();
        // Starts the repeating poll, which refetches counts only when the shared flag is raised.
        // The first counts fetch comes from startUserAppOperation about 500 ms later.
        checkNotificationCount();
        // Empty search text loads the unfiltered feed.
        getPost("");

        //Timer For User App Operation
        startUserAppOperation();
    }

    /**
     * Posts the stored credentials to the profile URL on a background thread and passes the raw
     * reply to showUserProfile on the UI thread. profile_login_id repeats the same LoginId, so the
     * profile requested is the signed-in user's own. Missing preferences are sent as empty
     * strings.
     */
    private void getUserProfile() {
        class GetValue extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showUserProfile(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                //Get login session data
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                HashMap<String, String> params = new HashMap<>();
                //Parameters insert into Hashmap
                params.put("login_id", sharedPreferences.getString("LoginId",""));
                params.put("password", sharedPreferences.getString("Password",""));
                params.put("profile_login_id", sharedPreferences.getString("LoginId",""));

                //Server Return Data
                RequestHandler rh = new RequestHandler();
                // RequestHandler makes a blocking network call, which is why it runs in
                // doInBackground and not on the UI thread.
                String res = rh.sendPostRequest(Config.URL_GET_USER_PROFILE, params);
                return res;
            }
        }

        //Start Execution
        GetValue ge = new GetValue();
        // Each call builds a fresh task because an AsyncTask instance can be executed only once.
        ge.execute();
    }

    /**
     * Expects a JSON object whose "result" array holds the profile as its first element. A missing
     * key, an empty array or a body that is not JSON throws JSONException, which is caught and
     * printed, leaving the header as it was.
     */
    private void showUserProfile(String json) {
        try {
            //Getting Object
            JSONObject jsonObject = new JSONObject(json);
            JSONArray results = jsonObject.getJSONArray("result");
            JSONObject c = results.getJSONObject(0);

            //Get the instance of the Navigation menu
            View headerView = navigationView.getHeaderView(0);
            //Setting Photo & User Details
            ImageView navUserPhoto = headerView.findViewById(R.id.ivPhoto);
            TextView navUserName = headerView.findViewById(R.id.tvUserName);
            TextView navUserDetail = headerView.findViewById(R.id.tvUserDetail);

            //Insert Value in Layout
            Picasso.with(getApplicationContext()).load(Config.BASE_URL + Config.APP_STORAGE_REDIRECTION + c.getString("photo")).into(navUserPhoto);
            navUserName.setText(c.getString("name"));
            // Example: login_id "u17", status "Active" and user_type "Agent" give "u17 [Active
            // Agent]".
            navUserDetail.setText(c.getString("login_id") + " [" + c.getString("status") + " " + c.getString("user_type") + "]");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-shot 500 ms timer. onTick does nothing; onFinish refetches the menu flags, applies the
     * flags Config holds at that moment, and fetches the badge counts.
     */
    public void startUserAppOperation() {
        new CountDownTimer(500, 100) {
            public void onTick(long millisUntilFinished) {
            }
            // setUserAppOperation here uses the flags already in Config, which may still predate
            // the getUserAppOperation reply. loadUserAppOperation applies them again when that
            // reply arrives.
            public void onFinish() {
                getUserAppOperation();
                setUserAppOperation();
                getNotificationCount();
            }
        }.start();
    }

    /**
     * Same credentials POST as getUserProfile but to the app-operation URL; the reply goes to
     * loadUserAppOperation.
     */
    private void getUserAppOperation() {
        class GetValue extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadUserAppOperation(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                //Get login session data
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                HashMap<String, String> params = new HashMap<>();
                //Parameters insert into Hashmap
                params.put("login_id", sharedPreferences.getString("LoginId",""));
                params.put("password", sharedPreferences.getString("Password",""));

                //Server Return Data
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_USER_APP_OPERATION, params);
                return res;
            }
        }

        //Start Execution
        GetValue guao = new GetValue();
        guao.execute();
    }

    /**
     * Copies sixteen flag strings from the first "result" element into static Config fields, then
     * shows the matching drawer items. Fields are assigned in order, so a missing key throws at
     * that point: earlier flags keep their new values, later ones keep their old values, and
     * setUserAppOperation is skipped.
     */
    private void loadUserAppOperation(String json) {
        try {
            //Getting Object
            JSONObject jsonObject = new JSONObject(json);
            JSONArray results = jsonObject.getJSONArray("result");
            JSONObject c = results.getJSONObject(0);

            //build the global variable
            Config.mnu_personal_profile = c.getString("mnu_personal_profile");
            Config.mnu_pre_registration = c.getString("mnu_pre_registration");
            Config.mnu_medical_result = c.getString("mnu_medical_result");
            Config.mnu_transaction = c.getString("mnu_transaction");
            Config.mnu_location = c.getString("mnu_location");
            Config.mnu_message = c.getString("mnu_message");
            Config.mnu_promotion = c.getString("mnu_promotion");
            Config.mnu_user = c.getString("mnu_user");
            Config.mnu_terms_condition = c.getString("mnu_terms_condition");
            Config.mnu_help = c.getString("mnu_help");
            Config.mnu_share = c.getString("mnu_share");
            Config.access_create_post = c.getString("access_create_post");
            Config.access_react_post = c.getString("access_react_post");
            Config.access_comment_post = c.getString("access_comment_post");
            Config.access_create_pre_registration = c.getString("access_create_pre_registration");
            Config.view_badge_layout = c.getString("view_badge_layout");
            setUserAppOperation();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns items on. Each flag that equals "Yes" exactly (case-sensitive) makes its item
     * visible, and no branch hides an item again, so a flag changing to "No" shows only after
     * onCreate rebuilds the menu. Every flag field must be non-null when this runs.
     */
    private void setUserAppOperation(){
        //for navigation menu items
        if (Config.mnu_personal_profile.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_personal_profile).setVisible(true);
        }
        if (Config.mnu_pre_registration.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_pre_registration).setVisible(true);
        }
        if (Config.mnu_medical_result.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_medical_result).setVisible(true);
        }
        // The transaction flag controls two entries: account transactions and the introducer list.
        if (Config.mnu_transaction.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_account_transaction).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_introducer).setVisible(true);
        }
        if (Config.mnu_location.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_location).setVisible(true);
        }
        if (Config.mnu_message.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_message).setVisible(true);
        }
        if (Config.mnu_promotion.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_promotion).setVisible(true);
        }
        if (Config.mnu_user.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_user).setVisible(true);
        }
        if (Config.mnu_terms_condition.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_term_condition).setVisible(true);
        }
        if (Config.mnu_help.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_help).setVisible(true);
        }
        if (Config.mnu_share.contentEquals("Yes")) {
            navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
        }

        //Badge Menu Operation
        if(Config.view_badge_layout.contentEquals("Yes")){

            badgeLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Polls every 3000 ms over 60000 ms, about 20 ticks a cycle, and onFinish starts a new cycle.
     * Polling therefore continues for the life of the activity until onDestroy cancels the current
     * timer.
     */
    public void checkNotificationCount() {
        notificationTimer = new CountDownTimer(60000, 3000) {
            public void onTick(long millisUntilFinished) {
                // This class only reads and clears Config.NOTIFICATION_COUNT. Clearing it before
                // the fetch means one raise causes one request, however many ticks follow.
                if (Config.NOTIFICATION_COUNT) {
                    Config.NOTIFICATION_COUNT = false;
                    getNotificationCount();
                }
            }
            // Each restart creates a new timer and stores it in notificationTimer.
            public void onFinish() {
                //Run again
                checkNotificationCount();
            }
        }.start();
    }

    /**
     * Same background POST pattern, sending the credentials to the notification-count URL;
     * showNotificationCount reads the reply.
     */
    private void getNotificationCount() {
        class GetValue extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showNotificationCount(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                //Get login session data
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

                HashMap<String, String> params = new HashMap<>();
                //Parameters insert into Hashmap
                params.put("login_id", sharedPreferences.getString("LoginId",""));
                params.put("password", sharedPreferences.getString("Password",""));

                //Server Return Data
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_NOTIFICATION_COUNT, params);
                return res;
            }
        }

        //Start Execution
        GetValue getvalue = new GetValue();
        getvalue.execute();
    }

    /**
     * Reads seven counts from the first "result" element. org.json getString turns a JSON null
     * into the text "null", so "null" and "0" both leave a badge as it was, while any other value,
     * e.g. "4", shows the badge with that text. A missing key throws and skips the counts after
     * it.
     */
    private void showNotificationCount(String json) {
        try {
            //Getting Object
            JSONObject jsonObject = new JSONObject(json);
            JSONArray results = jsonObject.getJSONArray("result");
            JSONObject c = results.getJSONObject(0);


            if (!c.getString("fit").contentEquals("null") && !c.getString("fit").contentEquals("0")) {
                bnFit.setVisibility(View.VISIBLE);
                bnFit.setText(c.getString("fit"));
            }
            if (!c.getString("heldup").contentEquals("null") && !c.getString("heldup").contentEquals("0")) {
                bnHeldup.setVisibility(View.VISIBLE);
                bnHeldup.setText(c.getString("heldup"));
            }
            if (!c.getString("unfit").contentEquals("null") && !c.getString("unfit").contentEquals("0")) {
                bnUnfit.setVisibility(View.VISIBLE);
                bnUnfit.setText(c.getString("unfit"));
            }
            if (!c.getString("blood").contentEquals("null") && !c.getString("blood").contentEquals("0")) {
                bnBlood.setVisibility(View.VISIBLE);
                bnBlood.setText(c.getString("blood"));
            }
            if (!c.getString("urine").contentEquals("null") && !c.getString("urine").contentEquals("0")) {
                bnUrine.setVisibility(View.VISIBLE);
                bnUrine.setText(c.getString("urine"));
            }
            if (!c.getString("xray").contentEquals("null") && !c.getString("xray").contentEquals("0")) {
                bnXray.setVisibility(View.VISIBLE);
                bnXray.setText(c.getString("xray"));
            }
            if (!c.getString("notification").contentEquals("null") && !c.getString("notification").contentEquals("0")) {
                bnNotification.setVisibility(View.VISIBLE);
                bnNotification.setText(c.getString("notification"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the post feed with a Volley GET whose query carries the encoded credentials and the
     * search text. URL_GET_POST_ALL must already end where the first parameter can follow, because
     * "login_id=" is appended straight to it. The adapter is replaced on each successful answer.
     */
    private void getPost(String searchitem) {

        //Setting postlist
        final RecyclerView postList = findViewById(R.id.activity_post_list);
        postList.setLayoutManager(new LinearLayoutManager(this));

        //Share Preference
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Uri.encode escapes each value, so a search such as "a&b" becomes "a%26b" and cannot add
        // a parameter.
        String URL = Config.URL_GET_POST_ALL
                + "login_id=" + Uri.encode(sharedPreferences.getString("LoginId",""))
                + "&password=" + Uri.encode(sharedPreferences.getString("Password",""))
                + "&search=" + Uri.encode(searchitem);
        // The subtitle comes from the stored UserName; an empty name gives just "Welcome ".
        toolbar.setSubtitle("Welcome " + sharedPreferences.getString("UserName",""));

        //String Request Initialize
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server answers an auth failure with this exact text instead of JSON, so it
                // is checked before parsing.
                if (response.contentEquals("Unauthorised Access!")) {

                    //Show no record image
                    ivNoRecord.setVisibility(View.VISIBLE);

                    //Show Toast
                    Toast.makeText(UserAreaActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();

                } else {

                    //Remove No record image from activity
                    ivNoRecord.setVisibility(View.INVISIBLE);

                    //Convert JSON
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // posts stays null when Gson throws, and Gson also returns null for an empty
                    // body, so one null check covers both.
                    PostList[] posts = null;
                    try {
                        posts = gson.fromJson(response, PostList[].class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // An empty JSON array gives a zero-length array, not null. The adapter then
                    // shows no rows while the no-record image stays hidden.
                    if (posts == null) {
                        ivNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(UserAreaActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        //Load Data to View
                        postList.setAdapter(new PostListAdapter(UserAreaActivity.this, posts));
                    }

                }

            }
        }, new Response.ErrorListener() {
            // Runs for network failures and HTTP error statuses; the list keeps whatever adapter
            // it already had.
            @Override
            public void onErrorResponse(VolleyError error) {

                //Show No record image
                ivNoRecord.setVisibility(View.VISIBLE);

                //Show Toast
                Toast.makeText(UserAreaActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        //Initializing request
        if (queue == null) {
            // The queue is built on first use and reused by later loads.
            queue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        queue.cancelAll(this);
        // Tagging with the activity lets the cancelAll above match this request on the next load.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Stops the Volley queue's dispatchers and cancels the current polling cycle so it cannot
     * restart itself after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns false in both cases, so the framework carries on with its own handling of the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_logout:
                processLogOutAlert();
                break;
            // Refresh reruns every load. setUserAppOperation applies the current Config flags at
            // once, and loadUserAppOperation applies the new ones when they arrive.
            case R.id.menu_refresh:
                //Refreshing Value
                getUserProfile();
                getUserAppOperation();
                setUserAppOperation();
                getNotificationCount();
                getPost("");
                break;
        }
        return false;
    }

    /**
     * Asks for confirmation first. Only Continue stops the messaging and GPS services and starts
     * the logout request; with no negative button set, the dialog is otherwise left with back.
     */
    private void processLogOutAlert() {
        AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
        myAlert.setMessage("You are going to Log Out the app.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //Stop Notification and GPS Services
                        stopService(new Intent(UserAreaActivity.this, MyFirebaseMessagingService.class));
                        // The services are stopped before the server answers and stay stopped even
                        // if the reply is not the success text.
                        stopService(new Intent(UserAreaActivity.this, MyGPSService.class));
                        logoutUser();
                    }
                })
                .setTitle("Log Out App!")
                .setIcon(R.drawable.ic_log_out_popup)
                .create();

        // show() creates a dialog from the builder and displays it.
        myAlert.show();
    }

    /**
     * Reads the credentials and the Firebase token on the UI thread before the task starts;
     * doInBackground captures these finals and posts them to the logout URL.
     */
    private void logoutUser() {
        //Share Preference
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String loginid = sharedPreferences.getString("LoginId", "");
        final String password = sharedPreferences.getString("Password", "");
        final String token = FirebaseInstanceId.getInstance().getToken();

        class logoutUser extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                // Starts a separate profile fetch on its own task before the logout request runs.
                getUserProfile();
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Only the exact text "Logout Success." clears the session; any other reply,
                // including an error text, is just shown in the toast below.
                if (s.contentEquals("Logout Success.")) {
                    //Redirect to login page
                    Intent intent = new Intent(UserAreaActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                    //Reset Session Value
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    // LoginId is kept, while UserId, Password and both feature flags are reset.
                    // commit writes synchronously, so the values are stored before the next line
                    // runs.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("UserId", "0");
                    editor.putString("Password", "");
                    editor.putString("UserNotificationFlag", "OFF");
                    editor.putString("LocationService", "OFF");
                    editor.commit();

                    //Reset Tag Value
                    Config.KEY_TAG_LOG_IN_ID = "";
                    // The static Config copies are cleared too, since they outlive this activity
                    // within the process.
                    Config.KEY_TAG_USER_PASSWORD = "";

                    //Erase Notifications
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes every notification this app has posted.
                    notificationManager.cancelAll();
                }
                // The toast shows the server's reply in every case, success or not.
                Toast.makeText(UserAreaActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                //Parameters insert into Hashmap
                params.put("login_id", loginid);
                params.put("password", password);
                params.put("token", token);
                //Server Return Data
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_LOGOUT_USER, params);
                return res;
            }
        }

        //Start Execution
        logoutUser ae = new logoutUser();
        ae.execute();
    }

    // Permission Methods
    //-----------------------------------------------------------------------------
    private void requestPermission() {


         // On Android 11 and later, storage access is the all-files permission, which is granted
         // on a settings page rather than in a runtime dialog, so that page is opened for this
         // package. No result comes back to onRequestPermissionsResult on this path; the folder is
         // made on a later onCreate once checkPermission passes.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivity(intent);
            } catch (Exception e) {
                // If the package-specific page cannot be started, the general all-files page opens
                // without package data, and the toast gives the path.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);

                Toast.makeText(this, "Storage Permission Required! Settings > Apps > EDMC > Permissions > Files and media permission > Allow management of all files", Toast.LENGTH_LONG).show();
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            // The toast appears at once, alongside the system dialog, whatever the user then
            // chooses; the answer arrives in onRequestPermissionsResult with code 1.
            Toast.makeText(this, "Storage Permission Required! Settings > Apps > EDMC > Permissions > Files and media permission > Allow management of all files", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Reports whether this app can use shared storage: the all-files flag on Android 11 and later,
     * or both the read and write runtime permissions below it. One missing permission is enough to
     * return false.
     */
    boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //For Android 11 and above
            return Environment.isExternalStorageManager();
        } else {
            //Below Android 11 (older devices)
            int readcheck = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
            int writecheck = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
            return readcheck == PackageManager.PERMISSION_GRANTED && writecheck == PackageManager.PERMISSION_GRANTED;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result, for READ_EXTERNAL_STORAGE, is checked. An empty array, as
            // when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted.", Toast.LENGTH_SHORT).show();
                makeAppDir();
            } else {
                Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Creates the app's temp folder under the external storage root, including any missing
     * parents. Existence is checked again after mkdirs instead of using its return value, so a
     * folder that already existed and a new one both pass, and only a failure shows the toast.
     */
    private void makeAppDir() {
        //Create the app folder on external storage
        String folder_main = Config.APP_TEMP_DIR_AT_DEVICE;

        File f = new File(Environment.getExternalStorageDirectory(), folder_main);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (!f.exists()) {
            Toast.makeText(this, "Storage Directory Not Found!", Toast.LENGTH_LONG).show();
        }
    }
    //-----------------------------------------------------------------------------

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after restore makes the toolbar icon match whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Back first closes an open drawer; otherwise two presses within 2000 ms exit. Example: a
     * press at 10000 ms stores that time; a second at 11500 ms sees 12000 > 11500 and finishes;
     * one at 12500 ms only shows the hint and becomes the new reference time.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.activity_user_area);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (backPressTime + 2000 > System.currentTimeMillis()) {
                finish();
                return;
            } else {
                Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_SHORT).show();
            }
            backPressTime = System.currentTimeMillis();
        }
    }
}
