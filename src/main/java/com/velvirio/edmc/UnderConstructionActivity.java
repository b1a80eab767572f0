/*
 * Shows a placeholder screen from its layout. Back does not simply close it: it starts the user
 * area screen and then finishes this one, so this screen does not stay on the stack.
 */
package com.velvirio.edmc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UnderConstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_construction);
    }

    @Override
    public void onBackPressed() {
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
