package com.velvirio.edmc;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class MyGPSService extends Service {

    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    postLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //Every fix is posted
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        return START_STICKY;
    }

    private void postLocation(final String latitude, final String longitude) {
        class PostLocation extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected String doInBackground(Void... v) {
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put(Config.KEY_LOGIN_ID, sharedPreferences.getString("LoginId", ""));
                params.put(Config.KEY_PASSWORD, sharedPreferences.getString("Password", ""));
                params.put(Config.KEY_LATITUDE, latitude);
                params.put(Config.KEY_LONGITUDE, longitude);

                RequestHandler rh = new RequestHandler();
                String res = rh.sendPostRequest(Config.URL_POST_LOCATION, params);
                return res;
            }
        }

        PostLocation pl = new PostLocation();
        pl.execute();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
