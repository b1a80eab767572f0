/*
 * Shows one user's profile, fetched by a POST with the stored credentials and the login id held in
 * Config.KEY_PASS; a push's "key" extra can replace that id. showUser fills the views from the
 * first element of the reply's "result" array and stores id, status and a tag value in Config
 * fields. It also decides whether the call button is shown. The button dials the shown number
 * directly if CALL_PHONE is already granted. Back either closes the screen or, after a
 * notification open, returns to the user list.
 */
package com.velvirio.edmc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivPhoto;
    private TextView tvLoginId, tvUserType, tvName, tvPhone, tvEmail;
    private Button bCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        ivPhoto = findViewById(R.id.ivPhoto);
        tvLoginId = findViewById(R.id.tvLoginId);
        tvUserType = findViewById(R.id.tvUserType);
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);

        bCall = findViewById(R.id.bCall);
        bCall.setOnClickListener(this);
        if (getIntent().hasExtra("key")) {
            Config.KEY_PASS = getIntent().getStringExtra("key"); // the record of the push that opened it
        }
        getUserProfile();
    }

    private void getUserProfile(){
        class GetValue extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showUser(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id",sharedPreferences.getString("LoginId",""));
                params.put("password",sharedPreferences.getString("Password",""));
                // Read on the background thread when the task runs, so the value set in onCreate
                // or by a list tap is the one sent.
                params.put("profile_login_id",Config.KEY_PASS);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_USER_PROFILE, params);
                return res;
            }
        }
        GetValue ge = new GetValue();
        ge.execute();
    }

    private void showUser(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only the first record is used. A missing array, an empty array or a missing key
            // raises JSONException and goes to the catch below.
            JSONObject c = jsonObject.getJSONArray("result").getJSONObject(0);

            Picasso.with(getApplicationContext()).load(Config.BASE_URL+Config.APP_STORAGE_REDIRECTION+c.getString("photo")).into(ivPhoto);
            tvLoginId.setText(c.getString("login_id"));
            tvUserType.setText(c.getString("status")+" "+c.getString("user_type"));
            tvName.setText(c.getString("name"));
            tvPhone.setText(c.getString("phone"));
            tvEmail.setText(c.getString("email"));

            // These static fields carry the shown user's id, status and tag to whatever code reads
            // Config next.
            Config.KEY_USER_ID_VALUE = c.getString("id");
            Config.KEY_STATUS_VALUE = c.getString("status");
            // A case-sensitive substring test: any user type containing "Embassy" stores the
            // country name as the tag, and every other type stores the account number name.
            if(c.getString("user_type").contains("Embassy")){
                Config.KEY_TAG_VALUE = c.getString("countryname");
            }else {
                Config.KEY_TAG_VALUE = c.getString("accountnumbername");
            }

            // The button stays only if the trimmed number is longer than ten characters:
            // "12345678901" (11) shows "Call to 12345678901", while "1234567890" (10) hides it.
            if(tvPhone.getText().toString().trim().length()>10){
                bCall.setText("Call to " + tvPhone.getText().toString().trim());
            }else{
                bCall.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the call button is hidden, so it cannot dial an empty number.
            bCall.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bCall) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+tvPhone.getText().toString().trim()));
            // ACTION_CALL dials without a prompt and needs CALL_PHONE. Without that permission the
            // method only shows a notice and returns; it never asks for the permission.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Pls config your phone!", Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag marks an open from a notification. It is cleared before leaving, so a later
        // open from the list simply finishes.
        if(!Config.NOTIFICATION_USER){
            finish();
        }else{
            Config.NOTIFICATION_USER = false;
            Intent userListActivityIntent = new Intent (this, UserListActivity.class);
            startActivity(userListActivityIntent);
            finish();
        }
    }
}
