/*
 * Confirms an account with a one-time code. The login id is prefilled from stored preferences, and
 * the verify button sends it with the entered OTP by POST on a background task. The server's reply
 * text is shown as a toast, and only the exact reply "Verification Success." opens LoginActivity.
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

public class VerificationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etLoginId, etOTP;
    private Button bVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        etLoginId = findViewById(R.id.etLoginId);
        etOTP = findViewById(R.id.etOTP);

        bVerify = findViewById(R.id.bVerify);
        bVerify.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        etLoginId.setText(sharedPreferences.getString("LoginId",""));
    }

    private void verifyUser(){
        // Read and trimmed on the main thread before the task starts, because doInBackground must
        // not touch the views.
        final String loginid = etLoginId.getText().toString().trim();
        final String otp = etOTP.getText().toString().trim();

        class verifyUser extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An exact match is required; any other reply, including an error text, keeps the
                // user here to retry. This screen is not finished, so it stays beneath the login
                // screen.
                if(s.contentEquals("Verification Success.")){
                    Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                // Shown in every case, so the user sees the server's own wording for both success
                // and failure.
                Toast.makeText(VerificationActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("login_id",loginid);
                params.put("otp",otp);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_VERIFICATION_USER, params);
                return res;
            }
        }
        verifyUser vu = new verifyUser();
        vu.execute();
    }

    @Override
    public void onClick(View v) {
        if(v == bVerify){
            verifyUser();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key leaves this screen open and only shows a notice.
        Toast.makeText(this, "App is running!", Toast.LENGTH_LONG).show();
    }
}
