/*
 * Android application object that holds process-wide singletons: itself as both instance and
 * context, a Volley request queue, and the app's version name and code. onCreate sets the instance
 * and the queue, so getInstance, getContext and getVolleyRequestQueue return null until it has
 * run. doCreate is a separate, later step that reads the instance, so it needs onCreate to have
 * run first. The lifecycle callbacks each log a Crashlytics breadcrumb.
 */
package au.com.soltedex.takefive;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import au.com.soltedex.takefive.ui.MainPresenter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

public class Application extends android.app.Application {

	/**
	 * Stays -1, and mVersionName stays empty, until doCreate reads the package info, or if that
	 * lookup fails.
	 */
	public static int mVersionCode = -1;
	public static String mVersionName = "";
	private FirebaseAnalytics mFirebaseAnalytics = null;
	private static Application mInstance = null;
	private static boolean mDoCreateHasBeenCalled = false;
	private static RequestQueue mVolleyRequestQueue;

	private static MainPresenter mMainPresenter = null;

	public static Application getInstance() {
		return mInstance;
	}
	public static Context getContext() {
		return mInstance;
	}

	public static RequestQueue getVolleyRequestQueue() {
		return mVolleyRequestQueue;
	}


	@Override
	public void onCreate() {
		// Set before super.onCreate, so code reached during the superclass call already sees a
		// non-null instance.
		mInstance = this;

		super.onCreate();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().log("Application.onCreate");

		// Until this line runs, getVolleyRequestQueue returns null.
		mVolleyRequestQueue = Volley.newRequestQueue(mInstance); // initialise the Volley request queue
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().log("Application.onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().log("Application.onTrimMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().log("Application.onTerminate");
	}

	/**
	 * Second-stage setup that onCreate does not call, and it needs onCreate to have run first.
	 */
	public static void doCreate() {
		FirebaseCrashlytics.getInstance();
		FirebaseCrashlytics.getInstance().log("Application.doCreate");

		{
			Application app = Application.getInstance();
			// Initialises the ThreeTen backport's time-zone data with the application context.
			AndroidThreeTen.init(app);

			// get the version from the package
			try {
				// Looks up the app's own package, so a NameNotFoundException is not expected; if
				// it occurs, the version fields keep their defaults.
				PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
				mVersionName = packageInfo.versionName;
				mVersionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}

		try {
			// Any exception from creating the presenter is logged at debug level and swallowed, so
			// mMainPresenter can stay null.
			mMainPresenter = MainPresenter.getInstance(); // start the presenter
		}
		catch (Exception e) {
			Log.d("", e.toString());
		}

		// Set even when creating the presenter failed.
		mDoCreateHasBeenCalled = true;
	}
}
