/*
 * Signs the user in and sends them to the next screen. onCreate fills the fields from the
 * "userInfo" preferences and logs in at once when a saved password exists. loginUser saves the
 * trimmed id and password to preferences and to Config, then posts them with the Firebase token
 * from a background AsyncTask. On "Login Success." it chains getUserProfile, which posts the saved
 * credentials, stores the returned id, type and name through showUser, then opens UserAreaActivity
 * and finishes. "Verification Required!" opens VerificationActivity, and every result is shown as
 * a toast.
 */
package com.velvirio.edmc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    private int STORAGE_PERMISSION_CODE = 1;
    private EditText etLoginId, etPassword;
    private Button bLogin, bRegistration, bVerification, bForgetPassword;
    private String currentPassword, currentUser;
    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    private long backPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //initializing views
        etLoginId = findViewById(R.id.etLoginId);
        etPassword = findViewById(R.id.etPassword);
        bLogin = findViewById(R.id.bLogin);
        bForgetPassword = findViewById(R.id.bForgetPassword);
        bRegistration = findViewById(R.id.bRegistration);
        bVerification = findViewById(R.id.bVerification);

        //adding click listener
        bLogin.setOnClickListener(this);
        bForgetPassword.setOnClickListener(this);
        bRegistration.setOnClickListener(this);
        bVerification.setOnClickListener(this);

        //retrieve user info
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        etLoginId.setText(sharedPreferences.getString("LoginId",""));
        etPassword.setText(sharedPreferences.getString("Password",""));
        String check=sharedPreferences.getString("Password","");
        // Auto-login depends only on a non-empty saved password; the saved id may still be empty.
        if(!check.contentEquals(""))
        {
            loginUser();
        }
    }

    //User Login
    private void loginUser()
    {
        final String loginid = etLoginId.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        final String token = FirebaseInstanceId.getInstance().getToken();

        currentUser=etLoginId.getText().toString().trim();
        currentPassword= etPassword.getText().toString().trim();

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LoginId", loginid);
        editor.putString("Password", password);
        // commit writes synchronously, so by the time getUserProfile runs, its background step
        // reads these same values back from preferences.
        editor.commit();

        // Static copies of the credentials that stay set for the rest of the process.
        Config.KEY_TAG_LOG_IN_ID=loginid;
        Config.KEY_TAG_USER_PASSWORD=password;

        class loginUser extends AsyncTask<Void, Void, String>
        {
            ProgressDialog loading;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                loading = ProgressDialog.show(LoginActivity.this, "Login...", "Please Wait...", false, false);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // If the activity was destroyed while the request ran, for example on rotation,
                // its dialog and views are gone, so it returns before touching them.
                if (isDestroyed())
                {
                    return; // its dialog is gone; a recreated screen logs in again
                }
                loading.dismiss();
                // Matched exactly; any other reply, including a server error text, only gets the
                // toast below.
                if(result.contentEquals("Login Success."))
                {

                    // The profile request only starts the AsyncTask here. The notification flag
                    // written next is not read by that task, so the order of these two steps does
                    // not matter.
                    getUserProfile();
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("UserNotificationFlag", "ON");
                    editor.commit();
                }//end of if
                else if(result.contentEquals("Verification Required!"))
                {
                    Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                    startActivity(intent);
                }//end of else if

                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... voids)
            {
                // The POST is sent from the background thread, and its reply text becomes the
                // result passed to onPostExecute.
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id", loginid);
                params.put("password", password);
                params.put("token", token);
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_LOGIN_USER, params);
                return res;
            }
        }

        loginUser ae = new loginUser();
        ae.execute();
    }//end of loginUser method

    //Retrieving User Type
    private void getUserProfile()
    {
        class GetValue extends AsyncTask<Void, Void, String>
        {
            ProgressDialog loading;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                loading = ProgressDialog.show(LoginActivity.this, "Loading...", "Please Wait...", false, false);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (isDestroyed())
                {
                    return; // its dialog is gone; a recreated screen logs in again
                }
                loading.dismiss();
                // showUser catches its own parse errors, so UserAreaActivity opens even when no
                // profile fields were stored.
                showUser(result);
                // home opens once the user type is known
                Intent intent = new Intent(LoginActivity.this, UserAreaActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            protected String doInBackground(Void... voids)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id", sharedPreferences.getString("LoginId",""));
                params.put("password", sharedPreferences.getString("Password",""));
                // The profile id is the login id itself, so the request is for the user's own
                // profile.
                params.put("profile_login_id", sharedPreferences.getString("LoginId",""));

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_USER_PROFILE, params);
                return res;
            }
        }

        GetValue ge = new GetValue();
        ge.execute();
    }//end of getUserProfile method

    private void showUser(String json)
    {
        try
        {
            // Expects an object whose "result" array holds at least one record with "id",
            // "user_type" and "name". Only the first record is read. A missing key throws before
            // the editor is touched, so nothing is stored in that case.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            String userid = c.getString("id");
            String usertype = c.getString("user_type");
            String username = c.getString("name");

            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UserId", userid);
            editor.putString("UserType", usertype);
            editor.putString("UserName", username);
            editor.commit();

            Config.KEY_USER_TYPE_VALUE=usertype;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by reference, comparing against the fields assigned in onCreate.
        if(v==bLogin)
        {
            loginUser();
        }//end of if
        else if(v==bForgetPassword)
        {
            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(intent);
        }//end of else if
        else if(v==bRegistration)
        {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        }//end of else if
        else if(v==bVerification)
        {
            Intent intent = new Intent(LoginActivity.this, OnlineVerificationActivity.class);
            startActivity(intent);
        }//end of else if

    }//end of method

    @Override
    public void onBackPressed()
    {
        // exit only on a second back press within 2 secs
        if (backPressTime + 2000L > System.currentTimeMillis())
        {
            finish();
            return;
        }
        Toast.makeText(this, "Press back again to exit!", Toast.LENGTH_SHORT).show();
        backPressTime = System.currentTimeMillis();
    }
}//end of LoginActivity
