package com.velvirio.edmc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etPost;
    private Button bSave, bApprove;
    private String PostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        etPost = findViewById(R.id.etPost);

        bSave = findViewById(R.id.bSave);
        bSave.setOnClickListener(this);

        bApprove = findViewById(R.id.bApprove);
        bApprove.setOnClickListener(this);
        bApprove.setVisibility(View.GONE);

        //"0" is a new post, else the id of the post to edit
        PostId = Config.KEY_PASS;

        if (!PostId.contentEquals("0")) {
            getPost();
        }
    }

    private void getPost() {
        class GetValue extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showPost(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_POST_ID, PostId);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_Post_INDIVIDUAL, params);
                return res;
            }
        }

        GetValue ge = new GetValue();
        ge.execute();
    }

    private void showPost(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY);
            JSONObject c = result.getJSONObject(0);

            etPost.setText(c.getString("post"));

            //Super Admin approves a pending post
            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            if (sharedPreferences.getString("UserType", "").contentEquals("Super Admin")
                    && c.getString("post_status").contentEquals("Pending")) {
                bApprove.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Posts the post's id and one value; on the expected answer, back to home
    private void sendPost(final String url, final String key, final String value, final String success) {
        class SendPost extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(PostActivity.this, s, Toast.LENGTH_LONG).show();
                if (s.contentEquals(success)) {
                    Intent userAreaActivityIntent = new Intent(PostActivity.this, UserAreaActivity.class);
                    startActivity(userAreaActivityIntent);
                    finish();
                }
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_POST_ID, PostId);
                params.put(key, value);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(url, params);
                return res;
            }
        }

        SendPost sp = new SendPost();
        sp.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == bSave) {
            sendPost(Config.URL_POST_POST, Config.KEY_POST, etPost.getText().toString().trim(), "Post Saved.");
        } else if (v == bApprove) {
            sendPost(Config.URL_POST_POST_STATUS, Config.KEY_STATUS, "Approved", "Status Changed.");
        }
    }

    @Override
    public void onBackPressed() {
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
