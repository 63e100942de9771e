/*
 * Serves as a launch screen that hands off straight to MainActivity: once its window is attached
 * it calls Application.doCreate, starts MainActivity and finishes itself. Every lifecycle callback
 * writes a Crashlytics breadcrumb, so crash reports show how far the splash got. A static field
 * exposes the live instance through getInstance while it exists.
 */
package au.com.soltedex.takefive.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.com.soltedex.takefive.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashActivity extends AppCompatActivity {

    // ==================== properties

    private static SplashActivity mInstance;

    // ==================== getters and setters

    public static SplashActivity getInstance() {
        // Returns null before the first onCreate and after the current instance has been
        // destroyed.
        return mInstance;
    }

    // ==================== lifecycle etc.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance returns this activity during the rest of its
        // creation. The static reference is cleared when this activity is destroyed.
        mInstance = this;

        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared only when the field still points at this object, so destroying an older instance
        // cannot wipe a newer one that has already stored itself.
        if (mInstance == this) {
            mInstance = null;
        }

        FirebaseCrashlytics.getInstance().log("SplashActivity.onDestroy");
    }

    // ==================== lifecycle wormhole

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onAttachedToWindow");

        // The hand-off waits until the splash window has been attached rather than running in
        // onCreate.
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // doCreate runs before startActivity, so its work is finished before MainActivity is
        // requested.
        Application.doCreate();
        startActivity(i);
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
