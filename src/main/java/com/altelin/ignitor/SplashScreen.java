/*
 * Shows a full-screen splash layout for a fixed delay, then opens the home screen or the login
 * options screen depending on a stored logged-in flag, and finishes itself. Alongside, a
 * background thread fetches a JSON geolocation response and stores the country's ISO code in the
 * static countryName field for other code to read, with every failure only logged. The lookup and
 * the delayed navigation run independently, so navigation never waits for the lookup to complete.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.lib.AltelinSecureActivity;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

/**
 * @Class SplashScreen
 * This class is responsible to show splash screen while start of the app.
 */
public class SplashScreen extends AltelinSecureActivity {

    // Splash screen timer
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Tag for the error logs written by the lookup thread.
     */
    private static final String TAG = SplashScreen.class.getName();

    /**
     * Stays at its previous value, empty at start, when there is no connectivity or the lookup
     * fails; otherwise it is set from the background thread, possibly after the splash has already
     * navigated away.
     */
    public static String countryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the fullscreen
        // flag come before setContentView; requesting afterwards throws at runtime.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Fabric.with(this, new Crashlytics());
        SharedPreferences sp1 = getSharedPreferences("LOGIN_PREFS", MODE_PRIVATE);
        // Read once here and captured as final by the delayed runnable, so a change to the flag
        // during the delay is not seen.
        final boolean loggedIn = sp1.getBoolean("LOGGED_IN", false);
        sp1.getBoolean("SHOW_STARTUP", true);

        // Looks up the country of the device by its IP in the background
        Thread thread = new Thread(new Runnable() {
            public void run() {
                URL url = null;
                try {
                    // Without connectivity the lookup is skipped entirely and countryName keeps
                    // its value.
                    if(!NetworkUtils.hasNetworkConectivity(getApplicationContext())){
                        return;
                    }
                    url = new URL("http://geo.example/get_geo_by_ip");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());


                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    try {
                        // Collects the whole body line by line; if a read fails partway, the
                        // partial text still goes on to JSON parsing below.
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append('\n');
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Expects a body shaped like {"country":{"iso_code":"DE"}}, which sets
                    // countryName to "DE"; a missing key throws a JSONException, caught by the
                    // last handler.
                    countryName = new JSONObject(result.toString()).getJSONObject("country").getString("iso_code");
                    Log.i("Country Name", countryName);
                } catch (MalformedURLException ex) {
                    Log.e(TAG, "MalformedURLException: " + ex.getMessage());
                } catch (ProtocolException ex) {
                    Log.e(TAG, "ProtocolException: " + ex.getMessage());
                } catch (IOException ex) {
                    Log.e(TAG, "IOException: " + ex.getMessage());
                }
                catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage());
                }


            }

        });

        thread.start();

        // The Handler is built on the main thread, so the runnable runs on the UI thread after
        // SPLASH_TIME_OUT milliseconds, 3000 being three seconds.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
            if (loggedIn) {
                // start IgnitorHomeScreenActivity
                Intent i = new Intent(SplashScreen.this, IgnitorHomeScreenActivity.class);
                // Tells the home screen not to rebuild the course on this launch.
                i.putExtra("rebuild_course", false);
                startActivity(i);
            } else {
                Intent i = new Intent(SplashScreen.this, LoginOptionsActivity.class);
                startActivity(i);
            }

                // close this activity
                finish();
            }

        }, SPLASH_TIME_OUT);
    }
}
