/*
 * Shows the introducer list for the logged-in user, fetched with Volley and drawn in a
 * RecyclerView through IntroducerListAdapter. onCreate runs loadIntroducer with an empty search,
 * and the search box, refresh item and back item all lead back to that same method or out of the
 * screen. Each load builds a GET URL from the credentials saved in the "userInfo" preferences plus
 * the search text. It then cancels every earlier request tagged with this activity on the one
 * lazily created queue, and enqueues the new request. A response either shows the no-record image
 * with a toast or swaps in a new adapter, and onDestroy stops the queue.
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

public class IntroducerListActivity extends AppCompatActivity
{
    /**
     * Made visible when access is refused, parsing yields nothing or the request fails; hidden
     * before a normal response is parsed.
     */
    private ImageView ivNoRecord;
    /**
     * Created on the first load and reused afterwards, so cancelAll(this) can reach requests from
     * earlier loads; it stays null until then, hence the null check in onDestroy.
     */
    private RequestQueue queue;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introducer_list);

        toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setSubtitle("Introducer");
        setSupportActionBar(toolbar);

        ivNoRecord=findViewById(R.id.ivNoRecord);

        // An empty search term asks for the unfiltered list.
        loadIntroducer("");
    }
    private void loadIntroducer(String searchitem)
    {
        // The adapter is only replaced on success, so after a failed load the rows from an earlier
        // load stay attached beneath the no-record image.
        final RecyclerView introducerList = findViewById(R.id.activity_introducer_list);
        introducerList.setLayoutManager(new LinearLayoutManager(this));

        // Missing keys default to empty strings, so the request is still sent and the server's
        // answer decides what is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // query values are encoded so spaces or '&' in them keep the URL intact
        String URL= Config.URL_GET_INTRODUCER_ALL
                +"login_id="+Uri.encode(sharedPreferences.getString("LoginId",""))
                +"&password="+Uri.encode(sharedPreferences.getString("Password",""))
                +"&search="+Uri.encode(searchitem);

        // Request the introducer list
        StringRequest request = new StringRequest(URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // contentEquals needs the whole body to match, so this text with any extra
                // characters falls through to JSON parsing instead.
                if(response.contentEquals("Unauthorised Access!"))
                {
                    ivNoRecord.setVisibility(View.VISIBLE);
                    Toast.makeText(IntroducerListActivity.this, "Unauthorised Access!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ivNoRecord.setVisibility(View.INVISIBLE);
                    // Parse response from JSON
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Stays null both when parsing throws and when Gson returns null for an empty
                    // body, so the single null check below covers both cases.
                    IntroducerList[] introducers = null;
                    try
                    {
                        introducers = gson.fromJson(response, IntroducerList[].class);
                    }
                    catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                    }
                    if (introducers == null)
                    {
                        ivNoRecord.setVisibility(View.VISIBLE);
                        Toast.makeText(IntroducerListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // A body of "[]" parses to a zero-length array, which clears the list
                        // while the no-record image stays hidden.
                        introducerList.setAdapter(new IntroducerListAdapter(IntroducerListActivity.this, introducers));
                    }
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ivNoRecord.setVisibility(View.VISIBLE);
                Toast.makeText(IntroducerListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        // Add a request to RequestQueue
        if (queue == null)
        {
            queue = Volley.newRequestQueue(this);
        }
        // an older load's late answer (a search or a refresh) must not replace this one's
        queue.cancelAll(this);
        // The tag is what lets cancelAll(this) find this request on the next load.
        request.setTag(this);
        queue.add(request);
    }
    @Override
    protected void onDestroy()
    {
        if (queue != null)
        {
            // Stopping the queue halts its dispatch threads, so requests still waiting are not
            // sent after the screen is gone.
            queue.stop();
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //inflating menu from xml resource
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    //event handling method
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_search:
                // The listener is attached each time the search item is selected. Every keystroke
                // then starts a load, and cancelAll keeps only the newest: typing "abc" issues
                // three loads, and the first two are cancelled.
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {

                        loadIntroducer(query);
                        // Returning false leaves SearchView's own default handling of the submit
                        // in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText)
                    {

                        loadIntroducer(newText);
                        return false;
                    }
                });
                break;
            case R.id.menu_refresh:
                loadIntroducer("");
                break;
            case R.id.menu_back:
                onBackPressed();
                break;

        }
        return false;
    }
    @Override
    public void onBackPressed()
    {
        // Back does not pop the stack; it opens UserAreaActivity explicitly and finishes this
        // screen.
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        this.finish();
    }
}
