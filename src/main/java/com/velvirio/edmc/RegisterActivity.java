/*
 * Collects a new user's name, login id, phone, email and password from five text fields. When the
 * register button is tapped, it posts them form-encoded to the registration URL from a background
 * AsyncTask. The reply string comes back on the main thread. Only the exact text "Registration
 * Success." stores the login id in the private "userInfo" preferences and opens the verification
 * screen. Every reply is shown as a long toast, including the empty string RequestHandler returns
 * after a network failure.
 */
package com.velvirio.edmc;

import android.content.Context;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etName, etLoginId, etPhone, etEmail, etPassword;
    private Button bRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etName = findViewById(R.id.etName);
        etLoginId = findViewById(R.id.etLoginId);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        bRegister = findViewById(R.id.bRegister);
        bRegister.setOnClickListener(this);
    }

    /**
     * Reads and trims all fields on the main thread before the task starts. The task sends these
     * final copies, so editing a field after the tap does not change a request already under way.
     */
    private void registerUser(){
        final String name = etName.getText().toString().trim();
        final String loginid = etLoginId.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        class RegisterUser extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The match is exact and case-sensitive, so any other reply, such as a server
                // error message, only reaches the toast below.
                if(s.contentEquals("Registration Success.")){
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LoginId", loginid);
                    // commit writes synchronously, so the login id is on disk before the
                    // verification screen starts.
                    editor.commit();

                    Intent intent = new Intent(RegisterActivity.this, VerificationActivity.class);
                    startActivity(intent);
                }
                Toast.makeText(RegisterActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_NAME, name);
                params.put(Config.KEY_LOGIN_ID, loginid);
                params.put(Config.KEY_PHONE, phone);
                params.put(Config.KEY_EMAIL, email);
                params.put(Config.KEY_PASSWORD, password);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_REGISTER_USER, params);
                return res;
            }
        }
        RegisterUser ru = new RegisterUser();
        ru.execute();
    }

    @Override
    public void onClick(View v) {
        if(v == bRegister){
            registerUser();
        }
    }
}
