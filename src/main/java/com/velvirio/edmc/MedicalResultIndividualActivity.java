/*
 * Shows one person's medical result by tracking number and offers web pages and sharing for it.
 * The tracking number starts from Config.KEY_PASS, is overridden by a "key" intent extra, and is
 * overridden again by saved state. getMedicalResult posts it with the saved credentials from an
 * AsyncTask, and showMedicalResult fills the views from the reply. Config.KEY_PASS is static state
 * shared with other screens: Detail and X-Ray overwrite it with a page address before starting
 * WebActivity. For that reason the tracking number is kept in its own field and saved across
 * recreation. The reply also sets Config.ID_PASS, which the prescription buttons use, and those
 * buttons show only for a HELD-UP status.
 */
package com.velvirio.edmc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class MedicalResultIndividualActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * TrackingNumber first holds the requested number, then the number the server returns; sharing
     * and page addresses are built from it.
     */
    private  String UserType, TrackingNumber;
    private ImageView ivPhoto;
    private TextView  tvName, tvCountry, tvIntroducer, tvPhysicalExam, tvBlood,
            tvUrine, tvXray, tvXrayFilm, tvStatus;
    private Button bDetail, bShareDetail, bPrescription, bSharePrescription, bXRay;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_result_individual);

        ivPhoto=findViewById(R.id.ivPhoto);
        tvName = findViewById(R.id.tvName);
        tvCountry=findViewById(R.id.tvCountry);
        tvIntroducer=findViewById(R.id.tvIntroducer);
        tvPhysicalExam =findViewById(R.id.tvPhysicalExam);
        tvBlood=findViewById(R.id.tvBlood);
        tvUrine=findViewById(R.id.tvUrine);
        tvXray=findViewById(R.id.tvXray);
        tvXrayFilm=findViewById(R.id.tvXrayFilm);
        tvStatus=findViewById(R.id.tvStatus);

        bDetail=findViewById(R.id.bDetail);
        bDetail.setOnClickListener(this);

        bShareDetail=findViewById(R.id.bShareDetail);
        bShareDetail.setOnClickListener(this);

        bXRay=findViewById(R.id.bXRay);
        bXRay.setOnClickListener(this);


        bPrescription =findViewById(R.id.bPrescription);
        bPrescription.setOnClickListener(this);

        bSharePrescription =findViewById(R.id.bSharePrescription);
        bSharePrescription.setOnClickListener(this);

        // Precedence is saved state, then this extra, then whatever Config.KEY_PASS already held.
        if (getIntent().hasExtra("key"))
        {
            Config.KEY_PASS = getIntent().getStringExtra("key"); // the record of the push that opened it
        }
        // Detail and X-Ray leave a page's address in Config.KEY_PASS; a recreated screen asks for its own result
        if (savedInstanceState != null)
        {
            // Example: after Detail sets Config.KEY_PASS to a page address, a recreated screen
            // restores the saved tracking number here, before the request reads Config.KEY_PASS.
            Config.KEY_PASS = savedInstanceState.getString("tracking_number");
        }
        TrackingNumber = Config.KEY_PASS;
        getMedicalResult();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that recreation can restore Config.KEY_PASS, which may by then hold a page
        // address.
        outState.putString("tracking_number", TrackingNumber);
    }

    private void getMedicalResult()
    {
        class GetValue extends AsyncTask<Void,Void,String>
        {
            ProgressDialog loading;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                loading = ProgressDialog.show(MedicalResultIndividualActivity.this, "Loading...", "Please Wait...", false, false);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                if (isDestroyed())
                {
                    return; // its dialog and views are gone
                }
                loading.dismiss();
                showMedicalResult(result);
            }
            @Override
            protected String doInBackground(Void... voids)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String,String> params = new HashMap<>();
                params.put("login_id", sharedPreferences.getString("LoginId",""));
                params.put("password", sharedPreferences.getString("Password",""));
                // Config.KEY_PASS is read on the background thread when the task runs, not when it
                // is created, so onCreate has to set it before calling getMedicalResult.
                params.put("tracking_number", Config.KEY_PASS);
                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_MEDICAL_RESULT_INDIVIDUAL,params);
                return res;
            }
        }
        GetValue ge = new GetValue();
        ge.execute();
    }
    //Medical Result
    private void showMedicalResult(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first record in "result" is used.
            JSONObject c = result.getJSONObject(0);

            // The photo address is built by joining the base URL, the storage prefix and the
            // server's "photo" value; Picasso loads it into the image view without blocking.
            Picasso.with(getApplicationContext())
                    .load(Config.BASE_URL+Config.APP_STORAGE_REDIRECTION+c.getString("photo"))
                    .into(ivPhoto);

            tvName.setText(c.getString("account_number") + " - "
                    + c.getString("account_name"));

            // The server sends "---" for a field with no value. Each check below maps that marker
            // to a "has not" message, and any other value is shown or appended.
            if(c.getString("country").contentEquals("---"))
            {
                tvCountry.setText("Country has not selected!");
            }
            else
            {
                tvCountry.setText(c.getString("country"));
            }

            tvIntroducer.setText(c.getString("introducer_number")
                    + " - " + c.getString("introducer_name"));

            if(c.getString("physical_examination").contentEquals("---"))
            {
                tvPhysicalExam.setText("Physical Exam has not completed!");
            }
            else
            {
                tvPhysicalExam.setText("Physical Exam has completed: "
                        +c.getString("physical_examination"));
            }

            if(c.getString("blood").contentEquals("---"))
            {
                tvBlood.setText("Blood has not collected!");
            }
            else
            {
                tvBlood.setText("Blood has collected at: "+c.getString("blood"));
            }

            if(c.getString("urine").contentEquals("---"))
            {
                tvUrine.setText("Urine has not collected!");
            }
            else
            {
                tvUrine.setText("Urine has collected at: "+c.getString("urine"));
            }

            if (c.getString("xray").contentEquals("---"))
            {
                tvXray.setText("X-Ray has not captured!");
            }
            else
            {
                tvXray.setText("X-Ray has captured at: "+c.getString("xray"));
            }

            if (c.getString("xray_film").contentEquals("---"))
            {
                tvXrayFilm.setText("X-Ray Film has not uploaded!");
            }
            else
            {
                // For the film, only its presence is reported; the value itself is not displayed.
                tvXrayFilm.setText("X-Ray Film has uploaded");
            }
            tvStatus.setText(c.getString("status"));

            // Replaced with the server's own value, so later links and shares use the number as
            // the server returned it.
            TrackingNumber=c.getString("tracking_number");
            // Static and read by the prescription buttons. If parsing fails before this line, the
            // value from an earlier record stays in place.
            Config.ID_PASS=c.getString("id");

            // Exact match on "HELD-UP". INVISIBLE hides the buttons but keeps their space in the
            // layout.
            if(c.getString("status").contentEquals("HELD-UP"))
            {
                bPrescription.setVisibility(View.VISIBLE);
                bSharePrescription.setVisibility(View.VISIBLE);
            }
            else
            {
                bPrescription.setVisibility(View.INVISIBLE);
                bSharePrescription.setVisibility(View.INVISIBLE);
            }


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v)
    {

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        UserType=sharedPreferences.getString("UserType","");

        if(v==bDetail)
        {
            // The page address reaches WebActivity through Config.KEY_PASS rather than through an
            // intent extra.
            Config.KEY_PASS=Config.BASE_IP+ "emcp/public/medicalVerification/"
                    +TrackingNumber+ "_AccessAllowed/Null";
            Intent webActivityIntent = new Intent(this, WebActivity.class);
            startActivity(webActivityIntent);
        }//end of if
        else if (v==bShareDetail)
        {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            String shareBody;

            // The non-short-circuit | evaluates both checks, with the same result as ||. Pending
            // and Processing get the wording "is still"; every other status gets "is".
            if(tvStatus.getText().toString().trim().contentEquals("Pending")
                    | tvStatus.getText().toString().trim().contentEquals("Processing"))
            {
                // The text is taken from the displayed views, so it reflects the last successful
                // load.
                shareBody = "Medical result of "
                        + tvName.getText().toString().trim()
                        + " for "
                        + tvCountry.getText().toString().trim()
                        + " is still "
                        +tvStatus.getText().toString().trim()
                        + ". For more detail please visit http://portal.example/medicalVerification/"
                        + TrackingNumber + "/Null";
            }//end of if
            else
            {
                shareBody = "Medical result of "
                        + tvName.getText().toString().trim()
                        + " for "
                        + tvCountry.getText().toString().trim()
                        + " is "
                        +tvStatus.getText().toString().trim()
                        +  ".  For more detail please visit http://portal.example/medicalVerification/"
                        + TrackingNumber + "/Null";
            }

            String shareSub = "Medical Center";
            myIntent.putExtra(Intent.EXTRA_SUBJECT,shareSub);
            myIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            startActivity(Intent.createChooser(myIntent, "Share Using"));
        }//end of else if
        else if (v==bXRay)
        {
            Config.KEY_PASS=Config.BASE_IP+ "emcp/public/x_ray_film/"
                    +TrackingNumber;
            Intent webActivityIntent = new Intent(this, WebActivity.class);
            startActivity(webActivityIntent);
        }//end of else if
        else if(v==bPrescription)
        {
            // Unlike Detail and X-Ray, the prescription page opens in an outside app through
            // ACTION_VIEW.
            String url =Config.BASE_IP + "emcp/public/prescription/"+Config.ID_PASS;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }//end of else if

        else if (v==bSharePrescription)
        {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            // Uses Config.ID_PASS, which is set from the loaded record's "id".
            String shareBody = "To get the prescription of "
                    + tvName.getText().toString().trim()
                    + " please click http://portal.example/prescription/" +Config.ID_PASS;
            //intent for sharing
            String shareSub = "Medical Center";
            myIntent.putExtra(Intent.EXTRA_SUBJECT,shareSub);
            myIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            startActivity(Intent.createChooser(myIntent, "Share Using"));
        }//end of else if
    }

    @Override
    public void onBackPressed()
    {
        // When the flag is clear, finish simply returns to the previous screen. When it is set,
        // the flag is cleared and MedicalResultListActivity is started before finishing.
        if(!Config.NOTIFICATION_USER)
        {
            this.finish();
        }
        else
        {
            Config.NOTIFICATION_USER=false;
            Intent medicalResultIndividualActivity = new Intent(this, MedicalResultListActivity.class);
            startActivity(medicalResultIndividualActivity);
            this.finish();
        }//end of else


    }
}
