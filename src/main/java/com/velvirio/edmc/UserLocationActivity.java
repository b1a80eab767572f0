/*
 * Lets the user turn location tracking on and off with one switch. The switch state is kept as
 * "ON" or "OFF" under LocationService in the private userInfo preferences. Switching on saves ON,
 * then starts MyGPSService at once if fine location is already granted; otherwise it asks for the
 * permission and starts the service from the permission result. A refusal shows a toast and flips
 * the switch back, which runs the OFF path. Back always leads to the user area screen.
 */
package com.velvirio.edmc;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

public class UserLocationActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    //For Location permission
    private int LOCATION_PERMISSION_CODE = 1;
    private SwitchCompat swLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);

        swLocation = findViewById(R.id.swLocation);

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // The saved state is applied before the listener is attached, so restoring it does not
        // save it again or start or stop the service.
        swLocation.setChecked(sharedPreferences.getString("LocationService", "OFF").contentEquals("ON"));
        swLocation.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isChecked) {
            editor.putString("LocationService", "ON");
            editor.commit();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
            } else {
                startService(new Intent(this, MyGPSService.class));
            }
        } else {
            editor.putString("LocationService", "OFF");
            editor.commit();
            // stopService also runs when the service never started, e.g. after a refused
            // permission turns the switch back off.
            stopService(new Intent(this, MyGPSService.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // An empty result array counts as a refusal, just like an explicit denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService(new Intent(this, MyGPSService.class));
            } else {
                Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
                //No location without the permission: back to OFF
                swLocation.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent userAreaActivityIntent = new Intent(this, UserAreaActivity.class);
        startActivity(userAreaActivityIntent);
        finish();
    }
}
