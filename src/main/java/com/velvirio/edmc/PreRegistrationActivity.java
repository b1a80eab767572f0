package com.velvirio.edmc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvIntroducer, tvStatus;
    private EditText etPassport, etName, etPhone;
    private Spinner spinnerCountry, spinnerPackage;
    private Button bSubmit;

    private String PreRegistrationId, IntroducerNumber;
    //Country and package of the loaded record, selected once their spinner is filled
    private String RecordCountry, RecordPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_registration);

        tvIntroducer = findViewById(R.id.tvIntroducer);
        tvStatus = findViewById(R.id.tvStatus);
        etPassport = findViewById(R.id.etPassport);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        spinnerCountry = findViewById(R.id.spinnerCountry);
        spinnerPackage = findViewById(R.id.spinnerPackage);

        bSubmit = findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(this);

        //"0" is a new pre-registration, else the id of the one to show
        if (getIntent().hasExtra("key")) {
            Config.KEY_PASS = getIntent().getStringExtra("key"); // the record of the push that opened it
        }
        PreRegistrationId = Config.KEY_PASS;

        getSpinnerJSON(Config.URL_GET_COUNTRY_ALL, spinnerCountry);
        getSpinnerJSON(Config.URL_GET_PACKAGE_ALL, spinnerPackage);

        if (PreRegistrationId.contentEquals("0")) {
            //Introducer chosen on the list: "number-name"
            tvIntroducer.setText(Config.KEY_TAG_INTRODUCER);
            IntroducerNumber = Config.KEY_TAG_INTRODUCER.substring(0, 8);
        } else {
            getPreRegistration();
        }
    }

    //Fills the spinner from the url's wrapped JSON
    private void getSpinnerJSON(final String url, final Spinner spinner) {
        class GetJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadSpinner(s, spinner);
                selectCountryPackage();
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));

                RequestHandler rh = new RequestHandler();
                String s = rh.sendPostRequest(url, params);
                return s;
            }
        }

        GetJSON gj = new GetJSON();
        gj.execute();
    }

    //Fills the spinner with the "name" of each row of the wrapped JSON
    private void loadSpinner(String json, Spinner spinner) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY);

            for (int i = 0; i < result.length(); i++) {
                JSONObject jo = result.getJSONObject(i);
                HashMap<String, String> value = new HashMap<String, String>();
                value.put(Config.KEY_NAME, jo.getString(Config.KEY_NAME));
                list.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SpinnerAdapter spinnerAdapter = new SimpleAdapter(this, list, R.layout.item_list_1,
                new String[]{Config.KEY_NAME},
                new int[]{R.id.item});

        spinner.setAdapter(spinnerAdapter);
    }

    private void getPreRegistration() {
        class GetValue extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                showPreRegistration(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_ID, PreRegistrationId);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_GET_PRE_REGISTRATION_INDIVIDUAL, params);
                return res;
            }
        }

        GetValue ge = new GetValue();
        ge.execute();
    }

    private void showPreRegistration(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY);
            JSONObject c = result.getJSONObject(0);

            String introducer = c.getString("introducer_number") + "-" + c.getString("introducer_name");
            tvIntroducer.setText(introducer);
            IntroducerNumber = introducer.substring(0, 8);

            etPassport.setText(c.getString("passport_number"));
            etName.setText(c.getString("name"));
            etPhone.setText(c.getString("phone"));
            tvStatus.setText(c.getString("status"));

            RecordCountry = c.getString("country");
            RecordPackage = c.getString("package");
            selectCountryPackage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //The record and the spinners arrive in any order: select once both are there
    private void selectCountryPackage() {
        selectName(spinnerCountry, RecordCountry);
        selectName(spinnerPackage, RecordPackage);
    }

    private void selectName(Spinner spinner, String name) {
        if (name == null || spinner.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((HashMap<String, String>) spinner.getAdapter().getItem(i)).get(Config.KEY_NAME).contentEquals(name)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private String getSelectedName(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        if (item == null) {
            return "";
        }
        return ((HashMap<String, String>) item).get(Config.KEY_NAME);
    }

    private void submitPreRegistration() {
        final String passport = etPassport.getText().toString().trim();
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String country = getSelectedName(spinnerCountry);
        final String packageName = getSelectedName(spinnerPackage);

        class SubmitPreRegistration extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(PreRegistrationActivity.this, s, Toast.LENGTH_LONG).show();
                if (s.contentEquals("Pre-Registration Saved.")) {
                    Intent preRegistrationListActivityIntent = new Intent(PreRegistrationActivity.this, PreRegistrationListActivity.class);
                    startActivity(preRegistrationListActivityIntent);
                    finish();
                }
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_ID, PreRegistrationId);
                params.put(Config.KEY_INTRODUCER, IntroducerNumber);
                params.put(Config.KEY_PASSPORT, passport);
                params.put(Config.KEY_NAME, name);
                params.put(Config.KEY_PHONE, phone);
                params.put(Config.KEY_COUNTRY, country);
                params.put(Config.KEY_PACKAGE, packageName);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_POST_PRE_REGISTRATION, params);
                return res;
            }
        }

        SubmitPreRegistration spr = new SubmitPreRegistration();
        spr.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == bSubmit) {
            submitPreRegistration();
        }
    }

    @Override
    public void onBackPressed() {
        if (!Config.NOTIFICATION_USER) {
            finish();
        } else {
            Config.NOTIFICATION_USER = false;
            Intent preRegistrationListActivityIntent = new Intent(this, PreRegistrationListActivity.class);
            startActivity(preRegistrationListActivityIntent);
            finish();
        }
    }
}
