/*
 * Shows one candidate's medical record for a notification: photo, account, country, introducer,
 * and a status line for the step named in Config.KEY_PASS_EXT_1. The tracking number is taken from
 * Config.KEY_PASS, overridden by a push intent's extras and then by saved state. A background task
 * posts that number, with the stored login, to the server. The JSON reply fills the views, keeps
 * the returned tracking number for the Detail and X-Ray buttons, and reveals those buttons only in
 * the cases that allow them. Config.NOTIFICATION_USER decides whether Detail appears and where
 * Back goes.
 */
package com.velvirio.edmc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMedicalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * TrackingNumber holds the number of the record on screen: Config.KEY_PASS at start, then the
     * value the server returns. It is what gets saved and what the buttons pass on.
     */
    private String TrackingNumber, UserType;

    private TextView tvHead, tvName, tvCountry, tvIntroducer, tvStatus;
    private ImageView ivPhoto;
    private Button bDetail;
    private Button bXRay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_medical);

        tvHead = findViewById(R.id.tvHead);
        ivPhoto=findViewById(R.id.ivPhoto) ;
        tvName=findViewById(R.id.tvName) ;
        tvCountry=findViewById(R.id.tvCountry) ;
        tvIntroducer=findViewById(R.id.tvIntroducer) ;
        tvStatus=findViewById(R.id.tvStatus) ;

        bDetail = findViewById(R.id.bDetail);
        bDetail.setOnClickListener(this);
        // Both buttons stay hidden until a reply has been parsed, so a failed load leaves no
        // action that depends on the tracking number.
        bDetail.setVisibility(View.INVISIBLE);
        bXRay = findViewById(R.id.bXRay);
        bXRay.setOnClickListener(this);
        bXRay.setVisibility(View.INVISIBLE);

        // Extras, when present, take precedence over the values already held in Config.
        if (getIntent().hasExtra("key")) {
            Config.KEY_PASS = getIntent().getStringExtra("key"); // the record of the push that opened it
            Config.KEY_PASS_EXT_1 = getIntent().getStringExtra("type");
        }
        // X-Ray leaves the film's address in Config.KEY_PASS; a recreated screen asks for its own result
        if (savedInstanceState != null) {
            // Only the tracking number is restored; KEY_PASS_EXT_1 keeps whatever Config currently
            // holds.
            Config.KEY_PASS = savedInstanceState.getString("tracking_number");
        }
        // Copied before the request, so onSaveInstanceState has a value even if the reply never
        // arrives.
        TrackingNumber = Config.KEY_PASS;
        getMedicalResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tracking_number", TrackingNumber);
    }

    private void getMedicalResult() {
        class GetValue extends AsyncTask<Void,Void,String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so the user cannot dismiss it and use the screen
                // before the record arrives.
                loading = ProgressDialog.show(NotificationMedicalActivity.this,"Loading...","Please Wait...",false,false);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (isDestroyed()) {
                    return; // its dialog and views are gone
                }
                loading.dismiss();
                showMedicalResult(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences userInfo=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                HashMap<String,String> params = new HashMap<>();
                params.put("login_id", userInfo.getString("LoginId", ""));
                params.put("password", userInfo.getString("Password", ""));
                // Read when the task runs on the background thread, not when the task is created;
                // here that is right after onCreate has set it.
                params.put("tracking_number", Config.KEY_PASS);
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_MEDICAL_RESULT_INDIVIDUAL,params);
                return res;
            }
        }
        GetValue ge = new GetValue();
        ge.execute();
    }

    /**
     * Parses the server reply and shows only the first entry of the "result" array. A missing key
     * or a non-JSON reply throws JSONException, which is only logged. Views set before the failing
     * key keep their new text, and everything after it, including both buttons, stays unchanged.
     */
    private void showMedicalResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);

            // The photo field is appended to the base URL and the storage prefix, and Picasso
            // loads the image into the view asynchronously.
            Picasso
                    .with(this.getApplicationContext())
                    .load(Config.BASE_URL+ Config.APP_STORAGE_REDIRECTION + c.getString("photo"))
                    .into(ivPhoto);
            tvName.setText(c.getString("account_number") + " - " +c.getString("account_name"));
            // The server uses "---" for an empty field, and the same marker is checked for each
            // step below.
            if(c.getString("country").contentEquals("---")){
                tvCountry.setText("Country has not selected!");
            }
            else{
                tvCountry.setText(c.getString("country"));
            }
            tvIntroducer.setText(c.getString("introducer_number") + " - " + c.getString("introducer_name"));
            // A type that matches no branch leaves the header and status as laid out, while the
            // rest of the record is still shown.
            String check =Config.KEY_PASS_EXT_1;
            if(check.contentEquals("New-Registration")){
                tvHead.setText("New Registration");
                tvStatus.setText("Registered for medical at " + c.getString("created_at"));
            }
            else if(check.contentEquals("PhysicalExam")){
                tvHead.setText("Physical Examination");
                if(c.getString("physical_examination").contentEquals("---")){
                    tvStatus.setText("Physical Exam has not completed!");
                }
                else{
                    tvStatus.setText("Physical Exam has completed: " +c.getString("physical_examination"));
                }
            }
            else if(check.contentEquals("Blood")){
                tvHead.setText("Blood Collection");
                if(c.getString("blood").contentEquals("---")){
                    tvStatus.setText("Blood has not collected!");
                }
                else{
                    tvStatus.setText("Blood has collected at: " + c.getString("blood"));
                }
            }
            else if(check.contentEquals("Urine")){
                tvHead.setText("Urin Collection");
                if(c.getString("urine").contentEquals("---")){
                    tvStatus.setText("Urine has not collected!");
                }
                else{
                    tvStatus.setText("Urine has collected at: " +c.getString("urine"));
                }
            }
            else if(check.contentEquals("Xray")){
                tvHead.setText("X-Ray Capture");
                if(c.getString("xray").contentEquals("---")){
                    tvStatus.setText("X-Ray has not captured!");
                }
                else{
                    tvStatus.setText("X-Ray has captured at: " +c.getString("xray"));
                }
            }
            else if(check.contentEquals("XrayFilm")){
                tvHead.setText("X-Ray Film Upload");
                if(c.getString("xray_film").contentEquals("---")){
                    tvStatus.setText("X-Ray has not uploaded!");
                }
                else{
                    tvStatus.setText("X-Ray has uploaded");
                }
                // The film button is offered for this type whether or not a film has been
                // uploaded.
                bXRay.setVisibility(View.VISIBLE);
            }

            // Replaces the requested number with the server's own, which the buttons and the saved
            // state then use.
            TrackingNumber = c.getString("tracking_number");

            // Detail appears only when the screen is not in notification-user mode.
            if(Config.NOTIFICATION_USER==false){
                bDetail.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        SharedPreferences userInfo=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        UserType =userInfo.getString("UserType", "");

        if(v==bDetail){
            // Passes the tracking number on through Config and clears the notification-user flag
            // first, so the next screen runs in normal mode.
            Config.KEY_PASS=TrackingNumber;
            Config.NOTIFICATION_USER=false;
            Intent medicalResultIndividualActivity = new Intent(this, MedicalResultIndividualActivity.class);
            startActivity(medicalResultIndividualActivity);
        }
        else if(v==bXRay){
            // Overwrites KEY_PASS with the film's address for WebActivity. For example, tracking
            // number "T100" gives BASE_IP followed by "emcp/public/x_ray_film/T100".
            Config.KEY_PASS=Config.BASE_IP + "emcp/public/x_ray_film/" + TrackingNumber;
            Intent webActivityIntent = new Intent (this, WebActivity.class);
            startActivity(webActivityIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // In normal mode Back just closes this screen. In notification-user mode it clears the
        // flag and opens LoginActivity instead, and the screen is finished in both cases.
        if(Config.NOTIFICATION_USER==false){
            finish();
        }
        else{
            Config.NOTIFICATION_USER=false;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
