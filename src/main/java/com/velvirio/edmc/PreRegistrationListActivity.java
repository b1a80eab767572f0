/*
 * Shows the pre-registration list with introducer and status filters. The list is loaded from the
 * server as JSON through Volley, and the two filter spinners are filled by two AsyncTask calls.
 * onCreate starts both spinner loads and a first list load for introducer "00000000" with status
 * "Pending". Later loads come from the search box and the refresh menu item and read the spinners'
 * current selections. Each spinner item is a one-entry map, so a selection is turned back into a
 * plain value by cutting the map's toString() text.
 */
package com.velvirio.edmc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRegistrationListActivity extends AppCompatActivity {

    Toolbar toolbar;
    private Spinner spinnerIntroducer, spinnerStatus;
    private ImageView ivNoRecord;
    /**
     * One Volley queue per activity, created on the first load and stopped in onDestroy.
     */
    private RequestQueue queue;

    /**
     * Holds the last raw reply of either spinner request. Each onPostExecute stores it and parses
     * it within the same main-thread call, so the two replies never read each other's text.
     */
    private String JSON_STRING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_registration_list);

        toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setSubtitle("Pre-Registration");
        setSupportActionBar(toolbar);

        ivNoRecord = findViewById(R.id.ivNoRecord);

        spinnerIntroducer = findViewById(R.id.spinnerIntroducer);
        spinnerStatus = findViewById(R.id.spinnerStatus);

        // Creating entries is offered only when the access flag is exactly "Yes"; otherwise the
        // button is hidden.
        if (Config.access_create_pre_registration.contentEquals("Yes")) {
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts "0" in Config.KEY_PASS for the next activity; this happens even when
                    // the checks below stop the launch.
                    Config.KEY_PASS = "0";
                    // nothing is selected while the introducers have not loaded
                    if (spinnerIntroducer.getSelectedItem() == null) {
                        Toast.makeText(PreRegistrationListActivity.this, "Please select an introducer!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Selected item reads as "{number_name=...}"; strip the map wrapper
                    Config.KEY_TAG_INTRODUCER = spinnerIntroducer.getSelectedItem().toString().trim().substring(13).substring(0, (spinnerIntroducer.getSelectedItem().toString().trim().substring(13).length()) - 1);
                    // The catch-all entry is not a single introducer, so a new pre-registration
                    // needs a specific one.
                    if (Config.KEY_TAG_INTRODUCER.contentEquals("00000000-All Introducer")) {
                        Toast.makeText(PreRegistrationListActivity.this, "Please select an introducer!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent preRegistrationActivityIntent = new Intent(PreRegistrationListActivity.this, PreRegistrationActivity.class);
                        startActivity(preRegistrationActivityIntent);
                    }
                }
            });
        } else {
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.INVISIBLE);
        }

        // Both spinner requests and the first list load start together. The list does not wait for
        // the spinners, which is why the first load passes fixed filter values.
        getIntroducerJSON();
        getStatusJSON();

        // An empty search, "00000000" for every introducer and the "Pending" status make up the
        // default view.
        loadPreRegistration("", "00000000", "Pending");
    }

    private void getIntroducerJSON() {
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                JSON_STRING = s;
                loadIntroducerSpinner();
            }

            @Override
            protected String doInBackground(Void... v) {
                // Credentials come from the "userInfo" preferences, and a missing entry becomes an
                // empty string.
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id", sharedPreferences.getString("LoginId", ""));
                params.put("password", sharedPreferences.getString("Password", ""));

                RequestHandler rh = new RequestHandler();
                String s = rh.sendPostRequest(Config.URL_GET_INTRODUCER, params);
                return s;
            }
        }

        GetJSON gj = new GetJSON();
        gj.execute();
    }

    /**
     * Turns the stored reply into one map per introducer under the key "number_name"; for example,
     * number 12345678 and name Name give "12345678-Name". On a JSONException the entries read so
     * far are kept, a toast is shown, and the adapter is still set, possibly with an empty list.
     */
    private void loadIntroducerSpinner() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObject = new JSONObject(JSON_STRING);
            JSONArray result = jsonObject.getJSONArray("result");

            for (int i = 0; i < result.length(); i++) {
                JSONObject jo = result.getJSONObject(i);
                String spinnerValue = jo.getString("number") + "-" + jo.getString("name");
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("number_name", spinnerValue);
                list.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

        // SimpleAdapter copies the "number_name" value into R.id.item of each row. The selected
        // item is the map itself, which is why callers cut its toString() text.
        SpinnerAdapter spinnerAdapter = new SimpleAdapter(this, list, R.layout.item_list_1,
                new String[]{"number_name"},
                new int[]{R.id.item});

        spinnerIntroducer.setAdapter(spinnerAdapter);
    }

    private void getStatusJSON() {
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                JSON_STRING = s;
                loadStatusSpinner();
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id", sharedPreferences.getString("LoginId", ""));
                params.put("password", sharedPreferences.getString("Password", ""));
                // Asks the option-group endpoint for the preRegistrationStatus group only.
                params.put("group", "preRegistrationStatus");

                RequestHandler rh = new RequestHandler();
                String s = rh.sendPostRequest(Config.URL_GET_OPTION_GROUP, params);
                return s;
            }
        }

        GetJSON gj = new GetJSON();
        gj.execute();
    }

    /**
     * Works like loadIntroducerSpinner but uses the key "value", so a selected item reads
     * "{value=Pending}".
     */
    private void loadStatusSpinner() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObject = new JSONObject(JSON_STRING);
            JSONArray result = jsonObject.getJSONArray("result");

            for (int i = 0; i < result.length(); i++) {
                JSONObject jo = result.getJSONObject(i);
                String spinnerValue = jo.getString("value");
                HashMap<String, String> value = new HashMap<String, String>();
                value.put("value", spinnerValue);
                list.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

        SpinnerAdapter spinnerAdapter = new SimpleAdapter(this, list, R.layout.item_list_1,
                new String[]{"value"},
                new int[]{R.id.item});

        spinnerStatus.setAdapter(spinnerAdapter);
    }

    /**
     * Rebuilds the list for one search text, introducer number and status. The search text is
     * URL-encoded here, the number and status are added as given, and the login id and password go
     * through Uri.encode.
     */
    private void loadPreRegistration(final String searchitem, final String number, final String status) {

        final RecyclerView preRegistrationList = findViewById(R.id.activity_pre_registration_list);
        preRegistrationList.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String search;
        try {
            search = URLEncoder.encode(searchitem, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            search = searchitem;
        }
        String URL = Config.URL_GET_PRE_REGISTRATION_ALL + "login_id=" + Uri.encode(sharedPreferences.getString("LoginId", "")) + "&password=" + Uri.encode(sharedPreferences.getString("Password", "")) + "&search=" + search + "&number=" + number + "&status=" + status;
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The exact reply "Unauthorised Access!" is plain text, not JSON, so it is checked
                // before parsing and shows the empty-state image.
                if (response.contentEquals("Unauthorised Access!")) {
                    ivNoRecord.setVisibility(View.VISIBLE);
                    Toast.makeText(PreRegistrationListActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();
                } else {
                    ivNoRecord.setVisibility(View.INVISIBLE);
                    final GsonBuilder gsonBuilder = new GsonBuilder();
                    final Gson gson = gsonBuilder.create();
                    PreRegistrationList[] preRegistrations = null;
                    try {
                        // Invalid JSON is caught and leaves preRegistrations null, which falls
                        // into the error branch below.
                        preRegistrations = gson.fromJson(response, PreRegistrationList[].class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (preRegistrations == null) {
                        ivNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(PreRegistrationListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each successful load sets a fresh adapter instead of updating the old
                        // one's data.
                        preRegistrationList.setAdapter(new PreRegistrationListAdapter(PreRegistrationListActivity.this, preRegistrations));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the empty-state image appears, and the list keeps
                // whatever it showed before.
                ivNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(PreRegistrationListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        queue.cancelAll(this);
        // Tagging the request with the activity is what lets the cancelAll above find it on the
        // next load.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stops the queue's dispatch threads so it processes no more requests once the
            // activity is destroyed.
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                // The search listener is attached when the search item is selected, not in
                // onCreateOptionsMenu, so each selection sets a fresh listener.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        if (spinnerIntroducer.getSelectedItem() != null && spinnerStatus.getSelectedItem() != null) {
                            // Takes the first 8 characters after "{number_name=" as the introducer
                            // number, so "{number_name=12345678-Name}" gives "12345678". It strips
                            // "{value=" and "}" from the status, so "{value=Pending}" gives
                            // "Pending". Nothing loads until both spinners have a selection.
                            loadPreRegistration(query, spinnerIntroducer.getSelectedItem().toString().trim().substring(13).substring(0, 8), spinnerStatus.getSelectedItem().toString().trim().substring(7).substring(0, (spinnerStatus.getSelectedItem().toString().trim().substring(7).length()) - 1));
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (spinnerIntroducer.getSelectedItem() != null && spinnerStatus.getSelectedItem() != null) {
                            // Each change to the text starts a new load, and the cancelAll in
                            // loadPreRegistration drops the previous one.
                            loadPreRegistration(newText, spinnerIntroducer.getSelectedItem().toString().trim().substring(13).substring(0, 8), spinnerStatus.getSelectedItem().toString().trim().substring(7).substring(0, (spinnerStatus.getSelectedItem().toString().trim().substring(7).length()) - 1));
                        }
                        return false;
                    }
                });
                // Returning false lets the normal handling of the search item continue.
                return false;

            case R.id.menu_back:
                onBackPressed();
                break;

            case R.id.menu_refresh:
                if (spinnerIntroducer.getSelectedItem() != null && spinnerStatus.getSelectedItem() != null) {
                    // Refresh clears the search text but keeps both spinner filters.
                    loadPreRegistration("", spinnerIntroducer.getSelectedItem().toString().trim().substring(13).substring(0, 8), spinnerStatus.getSelectedItem().toString().trim().substring(7).substring(0, (spinnerStatus.getSelectedItem().toString().trim().substring(7).length()) - 1));
                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back returns to UserAreaActivity and finishes this screen, instead of popping the back
        // stack.
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
