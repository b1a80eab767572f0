package com.velvirio.edmc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivPhoto;
    private TextView tvLoginId, tvUserType;
    private EditText etName, etPhone, etEmail, etCurrentPassword, etNewPassword, etConfirmPassword;
    private Button bUpdate, bChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);

        ivPhoto = findViewById(R.id.ivPhoto);
        tvLoginId = findViewById(R.id.tvLoginId);
        tvUserType = findViewById(R.id.tvUserType);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        bUpdate = findViewById(R.id.bUpdate);
        bUpdate.setOnClickListener(this);

        bChangePassword = findViewById(R.id.bChangePassword);
        bChangePassword.setOnClickListener(this);

        getUserProfile();
    }

    private void getUserProfile() {
        class GetValue extends AsyncTask<Void, Void, String> {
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
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_PROFILE_LOGIN_ID, sharedPreferences.getString("LoginId", ""));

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
            JSONObject c = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY).getJSONObject(0);

            Picasso.with(getApplicationContext()).load(Config.BASE_URL + Config.APP_STORAGE_REDIRECTION + c.getString("photo")).into(ivPhoto);
            tvLoginId.setText(c.getString("login_id"));
            tvUserType.setText(c.getString("status") + " " + c.getString("user_type"));
            etName.setText(c.getString("name"));
            etPhone.setText(c.getString("phone"));
            etEmail.setText(c.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUser() {
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();

        class UpdateUser extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(PersonalProfileActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_NAME, name);
                params.put(Config.KEY_PHONE, phone);
                params.put(Config.KEY_EMAIL, email);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_UPDATE_USER, params);
                return res;
            }
        }
        UpdateUser uu = new UpdateUser();
        uu.execute();
    }

    private void changePassword() {
        final String currentPassword = etCurrentPassword.getText().toString().trim();
        final String newPassword = etNewPassword.getText().toString().trim();
        final String confirmPassword = etConfirmPassword.getText().toString().trim();

        class ChangePassword extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s.contentEquals("Password Changed.")) {
                    //Keep the session working with the new password
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Password", newPassword);
                    editor.commit();
                    Config.KEY_TAG_USER_PASSWORD = newPassword;
                }
                Toast.makeText(PersonalProfileActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_CURRENT_PASSWORD, currentPassword);
                params.put(Config.KEY_NEW_PASSWORD, newPassword);
                params.put(Config.KEY_CONFIRM_PASSWORD, confirmPassword);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_CHANGE_PASSWORD_USER, params);
                return res;
            }
        }
        ChangePassword cp = new ChangePassword();
        cp.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == bUpdate) {
            updateUser();
        } else if (v == bChangePassword) {
            changePassword();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
