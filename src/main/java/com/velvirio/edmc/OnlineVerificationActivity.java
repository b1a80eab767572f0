/*
 * Takes a passport number and opens its online medical verification page in WebActivity, passing
 * the page address through Config.KEY_PASS.
 */
package com.velvirio.edmc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class OnlineVerificationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etPassport;
    private Button bVerification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_verification);

        etPassport = findViewById(R.id.etPassport);
        bVerification = findViewById(R.id.bVerification);
        bVerification.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==bVerification) {
            // The text is trimmed, and "Null" fills the final path segment. For example, " AB123 "
            // becomes BASE_IP followed by "emcp/public/medicalVerification/AB123/Null". An empty
            // field still opens the page, with an empty segment.
            Config.KEY_PASS=Config.BASE_IP + "emcp/public/medicalVerification/" + etPassport.getText().toString().trim() + "/" + "Null";
            Intent webActivityIntent = new Intent (this, WebActivity.class);
            startActivity(webActivityIntent);
        }

    }
}
