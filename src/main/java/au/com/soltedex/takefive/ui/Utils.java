/*
 * Static UI helpers that convert between dp and pixels using cached system display metrics, paint
 * a view a random opaque colour, hide the soft keyboard and decide whether to prompt for a review.
 * The private constructor leaves only the static members usable. shouldPromptForReview has a side
 * effect: each call reads the REVIEW_COUNTER value in default shared preferences and stores it
 * incremented, so calling it twice gives different answers.
 */
package au.com.soltedex.takefive.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import au.com.soltedex.takefive.Application;

import java.util.Calendar;
import java.util.Random;

public class Utils {

    /**
     * Prevents creation.
     */
    private Utils() {
    }

    /**
     * -99.99 is a sentinel meaning the metrics are not yet read. A real density is positive, so
     * the check in dpToPxF fires only on first use, and it fills mDisplayMetrics at the same time.
     */
    private static float mDensity = -99.99f;
    private static DisplayMetrics mDisplayMetrics;

    /**
     * Converts DIPs to Pixels
     *
     * @param dp the DIPs to convert
     * @return Pixels
     */
    public static float dpToPxF(float dp) {
        if (mDensity < -99) {
            mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
            mDensity = mDisplayMetrics.density;
        }
        // The conversion uses the cached system metrics, not an activity's. For example, at
        // density 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 1.5 dp gives 2.25, which becomes 2.
        return Math.round(dpToPxF(dp));
    }

    /**
     * Converts Pixels to DIPs, the inverse of dpToPxF: at density 2.0, 32 px gives 16.0 dp.
     */
    public static float pxToDp(float px) {
        return px / (dpToPxF(1));
    }

    public static void setViewBackgroundtoRandomColor(View view) {
        Random rnd = new Random();
        int randomColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        view.setBackgroundColor(randomColor);
    }

    /**
     * Hides the keyboard if it was visible.
     * @param fragment the fragment whose activity holds the keyboard
     */
    public static void hideTheKeyboard(Fragment fragment) {
        // The fragment must be attached, because getActivity() is dereferenced here and again
        // below.
        InputMethodManager inputManager = (InputMethodManager)
                fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = fragment.getActivity().getCurrentFocus();
        // When nothing has focus, a new View stands in so that the call below has a view to read a
        // window token from.
        if (view == null) {
            view = new View(fragment.getActivity());
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static int getReviewCounter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        int reviewCounter = prefs.getInt("REVIEW_COUNTER", 0);
        return reviewCounter;
    }

    private static void setReviewCounter(int counter) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REVIEW_COUNTER", counter);
        editor.apply();
    }

    public static boolean shouldPromptForReview() {
        int reviewCounter = getReviewCounter();
        // The old value drives the decision and the incremented value is stored first. The first
        // call sees 0 and is eligible, calls two to five see 1 to 4, and the sixth call sees 5.
        setReviewCounter(reviewCounter + 1);

        // get when the app was first installed
        long firstInstallTimeInMillis;
        try {
            PackageInfo packageInfo = Application.getContext().getPackageManager()
                    .getPackageInfo(Application.getContext().getPackageName(), 0);
            firstInstallTimeInMillis = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the install time is taken as ten days ago,
            // which passes the one-week test.
            firstInstallTimeInMillis = Calendar.getInstance().getTimeInMillis() - (1000*60*60*24*10L);
        }
        long oneWeekInMillis = (1000*60*60*24*7L);
        boolean appHasBeenInstalledOverOneWeek =
                Calendar.getInstance().getTimeInMillis() - firstInstallTimeInMillis > oneWeekInMillis;

        // Both conditions must hold. A counter of 10 with an install eight days old gives true. A
        // counter of 10 with an install three days old gives false, and that multiple of five is
        // spent.
        boolean should = (reviewCounter % 5) == 0 && appHasBeenInstalledOverOneWeek;
        return should;
    }
}
