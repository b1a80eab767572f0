package com.velvirio.edmc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etLoginId;
    private Button bForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        etLoginId = findViewById(R.id.etLoginId);
        bForgetPassword = findViewById(R.id.bForgetPassword);
        bForgetPassword.setOnClickListener(this);
    }

    private void forgetPassword(){
        final String loginid = etLoginId.getText().toString().trim();

        class ForgetPassword extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(ForgetPasswordActivity.this, s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Void... v) {
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, loginid);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_FORGET_PASSWORD_USER, params);
                return res;
            }
        }
        ForgetPassword fp = new ForgetPassword();
        fp.execute();
    }

    @Override
    public void onClick(View v) {
        if(v == bForgetPassword){
            forgetPassword();
        }
    }
}
