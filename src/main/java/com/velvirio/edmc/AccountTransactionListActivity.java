/*
 * Shows the signed-in user's account transactions as a scrolling list fetched from the server,
 * with search, refresh and back items in the toolbar menu. onCreate sets up the toolbar and runs
 * loadAccountTransaction with an empty search. Every search keystroke, search submit and refresh
 * runs it again. Each run sends a Volley GET built from the stored login id, password and search
 * text. It then either decodes the JSON array into a fresh AccountTransactionListAdapter or shows
 * the no-record image with a toast. One request queue per activity is created on first use and
 * stopped in onDestroy.
 */
package com.velvirio.edmc;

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

public class AccountTransactionListActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Image shown when there is nothing to list: an unauthorised reply, an undecodable reply or a
     * network error. It is hidden as soon as a reply starts being decoded.
     */
    private ImageView ivNoRecord;
    /**
     * Null until the first load creates it. It is then reused by every later load so that
     * cancelAll(this) can reach requests queued by earlier loads.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_transaction_list);
        toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setSubtitle("Account Transaction");
        setSupportActionBar(toolbar);
        ivNoRecord = findViewById(R.id.ivNoRecord) ;
        // An empty search encodes to nothing, so the first request carries "search=" with no
        // value.
        loadAccountTransaction("");
    }


    /**
     * Sets a new LinearLayoutManager on the list on every call, then queues one request whose
     * listeners update the list or the no-record image on the main thread.
     */
    private void loadAccountTransaction(String searchitem) {
        RecyclerView accountTransactionList = findViewById(R.id.activity_account_transaction_list);
        accountTransactionList.setLayoutManager(new LinearLayoutManager(this));
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // When nothing has been stored yet, both values default to empty strings and the request
        // is still sent.
        String LoginId = sp.getString("LoginId", "");
        String Password = sp.getString("Password", "");
        // Uri.encode escapes reserved characters, so a search of "a&b" goes out as "a%26b" and
        // cannot start a new parameter. The config URL already ends in "?", so the first pair is
        // appended directly.
        String URL = Config.URL_GET_ACCOUNT_TRANSACTION_ALL + "login_id=" + Uri.encode(LoginId) + "&password=" + Uri.encode(Password) + "&search=" + Uri.encode(searchitem);

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // contentEquals matches only when the whole body is exactly this text; any other
                // body, including JSON, falls through to decoding.
                if (response.contentEquals("Unauthorised Access!")) {
                    ivNoRecord.setVisibility(View.VISIBLE);
                    Toast.makeText(AccountTransactionListActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();
                } else {
                    ivNoRecord.setVisibility(View.INVISIBLE);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // Starts as null so that a JsonSyntaxException leaves it null. Gson's fromJson
                    // also returns null for an empty body, and both cases reach the same branch
                    // below.
                    AccountTransactionList[] listRecord = null;
                    try {
                        listRecord = gson.fromJson(response, AccountTransactionList[].class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (listRecord == null) {
                        ivNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(AccountTransactionListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each successful reply installs a new adapter, replacing the previous
                        // rows wholesale. A body of "[]" gives a zero-length array: the list is
                        // emptied and the no-record image stays hidden.
                        accountTransactionList.setAdapter(new AccountTransactionListAdapter(AccountTransactionListActivity.this, listRecord));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Reached on network failures and HTTP error statuses; the list keeps whatever
                // rows it already had.
                ivNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(AccountTransactionListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        requestQueue.cancelAll(this);
        // The tag must be set before add, because it is what cancelAll(this) matches on the next
        // call.
        request.setTag(this);
        requestQueue.add(request);

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads so that no further queued requests are run once
            // the activity is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The query listener is attached only when the search item is selected, and it is
            // replaced on each selection. Every text change triggers a full reload, so clearing
            // the box reloads the unfiltered list.
            case R.id.action_search:
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        loadAccountTransaction(query);
                        // Returning false lets SearchView perform its default submit action as
                        // well.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        loadAccountTransaction(newText);
                        return false;
                    }
                });
                break;
            case R.id.menu_back:
                onBackPressed();
                break;
            case R.id.menu_refresh:
                // Refresh always reloads with an empty search, whatever text is still in the
                // search box.
                loadAccountTransaction("");
                break;
        }

        // Returning false for every item leaves the framework's own handling of the selection in
        // place.
        return false;
    }

    /**
     * Opens UserAreaActivity explicitly and finishes, instead of returning to whichever activity
     * is beneath this one. The back menu item takes this same path.
     */
    public void onBackPressed() {
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }

}
