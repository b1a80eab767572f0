/*
 * Lists users fetched from the server with Volley and lets the list be searched or refreshed. Each
 * load builds a GET URL from the stored login id and password plus a search term, and cancels any
 * request still tagged with this activity. The reply then shows the unauthorised state, an error,
 * or a UserListAdapter over the parsed array. The search view starts a load on every text change
 * and submit, and refresh loads with an empty term. The queue is created lazily and stopped in
 * onDestroy.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserListActivity extends AppCompatActivity {
    private ImageView ivNoRecord;
    /**
     * Created on the first load and reused afterwards, so cancelAll by tag reaches the earlier
     * requests.
     */
    private RequestQueue queue;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setSubtitle("User List");
        setSupportActionBar(toolbar);

        ivNoRecord = findViewById(R.id.ivNoRecord);
        loadUser("");
    }

    private void loadUser(String searchitem){
        // The layout manager is set again on every load. The adapter is replaced only when a reply
        // parses into an array.
        final RecyclerView userList = findViewById(R.id.activity_user_list);
        userList.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Each value is URL-encoded, so a search for "a b&c" is sent as "a+b%26c" and cannot break
        // the query string. Values missing from preferences become empty strings.
        String URL = Config.URL_GET_USER_ALL+"login_id="+encodeParam(sharedPreferences.getString("LoginId",""))+"&password="+encodeParam(sharedPreferences.getString("Password",""))+"&search="+encodeParam(searchitem);
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This exact body means the server refused the stored credentials. The previous
                // list stays in place behind the no-record image.
                if(response.contentEquals("Unauthorised Access!")) {
                    ivNoRecord.setVisibility(View.VISIBLE);
                    Toast.makeText(UserListActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();
                }else{
                    ivNoRecord.setVisibility(View.INVISIBLE);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    UserList[] users = null;
                    try {
                        // Malformed JSON throws and is caught here, leaving users null so the
                        // branch below shows the error state.
                        users = gson.fromJson(response, UserList[].class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (users == null) {
                        ivNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(UserListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        userList.setAdapter(new UserListAdapter(UserListActivity.this, users));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show the same message as replies that cannot be parsed.
                ivNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(UserListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        queue.cancelAll(this);
        request.setTag(this);
        queue.add(request);
    }

    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the wrapped exception is not expected to
            // occur.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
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
                SearchView searchView = (SearchView) item.getActionView();
                // The listener is attached when the search item is selected. Each keystroke starts
                // a new load, and the cancel step keeps only the latest one.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        loadUser(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        loadUser(newText);
                        return false;
                    }
                });
                break;

            case R.id.menu_back:
                onBackPressed();
                break;

            case R.id.menu_refresh:
                loadUser("");
                break;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back always opens UserAreaActivity and closes this list, instead of returning to
        // whichever screen came before.
        Intent userAreaActivityIntent = new Intent (this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
