/*
 * Shows the signed-in user's notifications from the server as a list, and lets the user refresh or
 * search it from the toolbar menu. Each load builds a GET URL from the stored login and the search
 * text and sends it through one Volley queue that the activity owns. On success it hands the
 * parsed array to NotificationListAdapter. On a refusal, bad JSON or a network error it shows the
 * empty-state image and a toast. Each request is tagged with the activity, so a newer load cancels
 * any request still pending, and the queue is stopped when the activity is destroyed.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class NotificationListActivity extends AppCompatActivity {
    /**
     * Empty-state image. It is made visible whenever a load yields no list, and hidden as soon as
     * a response other than the refusal text arrives.
     */
    private ImageView ivNoRecord;
    /**
     * Created on the first load and reused by every later load, so that cancelAll can reach
     * requests started by earlier loads.
     */
    private RequestQueue queue;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        toolbar=findViewById(R.id.toolbar_layout);

        toolbar.setSubtitle("Notification List");
        setSupportActionBar(toolbar);

        ivNoRecord=findViewById(R.id.ivNoRecord) ;

        // The first load uses an empty search, the same request the refresh item sends.
        loadNotification(Config.KEY_NOTIFICATION_TYPE, "");
    }

    /**
     * Replaces the list with the server's answer for the given type and search text. An empty
     * search string is sent as "search=" with nothing after it. The layout manager is set anew on
     * every call.
     */
    private void loadNotification(String type, String searchitem){
        final RecyclerView notificationList =findViewById(R.id.activity_notifiction_list);
        notificationList.setLayoutManager(new LinearLayoutManager(this));

        // A missing LoginId or Password falls back to an empty string, so the request still goes
        // out and the server decides how to answer.
        SharedPreferences userInfo=getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Query values are encoded so that characters like '&', '#' or spaces do not break the URL
        String URL = Config.URL_GET_NOTIFICATION_ALL + "login_id=" + Uri.encode(userInfo.getString("LoginId", "")) + "&password=" + Uri.encode(userInfo.getString("Password", "")) +  "&type=" + type + "&search=" + Uri.encode(searchitem);

        StringRequest request = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server answers a refused login with this plain text instead of JSON,
                        // so it is checked before any parsing.
                        if(response.contentEquals("Unauthorised Access!")){
                            ivNoRecord.setVisibility(View.VISIBLE);
                            Toast.makeText(NotificationListActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            ivNoRecord.setVisibility(View.INVISIBLE);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // Stays null if parsing throws, and the check below also catches a
                            // null result returned by Gson itself.
                            NotificationList[] notifications = null;
                            try {
                                notifications = gson.fromJson(response, NotificationList[].class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (notifications == null) {
                                ivNoRecord.setVisibility(View.VISIBLE);
                                Toast.makeText(NotificationListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            } else {
                                // A fresh adapter replaces the old one, so each load shows exactly
                                // the array just received. An empty array gives an empty list
                                // while the empty-state image stays hidden.
                                notificationList.setAdapter(new NotificationListAdapter(NotificationListActivity.this, notifications));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ivNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(NotificationListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        queue.cancelAll(this);
        // The tag must be set before add, so that the next load's cancelAll(this) can find this
        // request.
        request.setTag(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stops the queue's dispatchers so it does no further work once the activity is gone.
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
        int id = item.getItemId();
        switch(id){
            case R.id.menu_back:
                onBackPressed();
                break;
            case R.id.menu_refresh:
                loadNotification(Config.KEY_NOTIFICATION_TYPE, "");
                break;
            case R.id.action_search:
                // The query listener is attached only when the search item is selected, so typing
                // filters nothing until the user has opened search at least once.
                final SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        loadNotification(Config.KEY_NOTIFICATION_TYPE, query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke starts a new load, and the cancelAll in loadNotification
                        // drops the previous one, so only the latest text's result fills the list.
                        // For example, typing "ab" sends a search for "a" and then one for "ab";
                        // the "a" request is cancelled if it has not answered yet.
                        loadNotification(Config.KEY_NOTIFICATION_TYPE, newText);
                        return false;
                    }
                });
        }
        return false;
    }

    /**
     * Back always opens UserAreaActivity and finishes this screen, rather than returning to
     * whatever started it.
     */
    @Override
    public void onBackPressed() {
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
