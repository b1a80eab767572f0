/*
 * Runs the startup checks before the login screen. onCreate starts a 10-second timeout and asks
 * the server for the "UnderMaintenance" option. The answer "No" leads to a second request for
 * "AndroidAppVersion", which is compared with the version shown on screen; LoginActivity then
 * opens 300 ms later. Any other maintenance answer shows a notice and closes the screen. The
 * shared connection flag tells the timeout whether an answer decided the next step; if it is still
 * false after 10 seconds, ErrorActivity opens instead.
 */
package com.velvirio.edmc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Starts false in onCreate and turns true once a server answer chooses the next screen. The
     * timeout reads it when it finishes.
     */
    private Boolean connection;
    private TextView tvVersionValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        tvVersionValue = findViewById(R.id.tvVersionValue);
        connection = false;
        timeoutError();

        getUnderMaintenance();
    }

    public void timeoutError(){
        // Only onFinish matters here: the timer runs 10000 ms in total, and its 100 ms ticks do
        // nothing.
        CountDownTimer countDownTimer = new CountDownTimer(10000, 100) {            // Time, Tick
            @Override
            public void onTick(long millisUntilFinished){}

            @Override
            public void onFinish() {
                // A JSON error in either answer leaves the flag false, so after 10 seconds this
                // path opens ErrorActivity.
                if(!connection){
                    Intent errorActivityIntent = new Intent(SplashScreenActivity.this, ErrorActivity.class);
                    startActivity(errorActivityIntent);
                    finish();
                }
            }
        };
        countDownTimer.start();
    }

    private void getUnderMaintenance(){
        class GetUnderMaintenance extends AsyncTask<Void,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showUnderMaintenance(s);
            }

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                // Runs off the main thread. The returned text goes unchanged to
                // showUnderMaintenance, which runs on the main thread.
                String res = rh.sendGetRequestParam(Config.URL_GET_OPTION_VALUE, "UnderMaintenance");
                return res;
            }
        }
        GetUnderMaintenance um = new GetUnderMaintenance();
        um.execute();
    }

    private void showUnderMaintenance(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject c = jsonObject.getJSONArray("result").getJSONObject(0);
            String check = c.getString("value");
            // The match is exact and case-sensitive: only "No" continues, while "no", "Yes" or any
            // other value counts as maintenance.
            if(check.contentEquals("No")){
                getValue();
            }else{
                // Set before finish so the pending timeout does not also open the error screen.
                connection = true;
                Toast.makeText(SplashScreenActivity.this,"Sorry! Currently the app is under maintenance. We will get back to you soon.", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getValue(){
        class GetValue extends AsyncTask<Void,Void,String>{
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showValue(s);
            }

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                String res = rh.sendGetRequestParam(Config.URL_GET_OPTION_VALUE, "AndroidAppVersion");
                return res;
            }
        }
        GetValue ge = new GetValue();
        ge.execute();
    }

    private void showValue(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject c = jsonObject.getJSONArray("result").getJSONObject(0);
            String check = c.getString("value");
            // The server value must equal the label text exactly. A mismatch only shows a notice,
            // and both branches continue to the login screen.
            if(check.contentEquals(tvVersionValue.getText())){
                startTimer();
            }else{
                Toast.makeText(SplashScreenActivity.this,"Please Update The Version!", Toast.LENGTH_SHORT).show();
                startTimer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startTimer(){
        connection = true; // the answer came: the timeout must not open the error screen as well
        Thread myThread = new Thread(){
            @Override
            public void run(){
                try {
                    // A short pause on a background thread. LoginActivity then opens through the
                    // application context, and finish closes the splash.
                    sleep(300);
                    connection = true;

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        myThread.start();
    }
}
