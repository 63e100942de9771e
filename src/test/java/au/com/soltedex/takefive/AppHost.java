package au.com.soltedex.takefive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import au.com.soltedex.takefive.ui.MainActivity;
import au.com.soltedex.takefive.ui.MainPresenter;
import au.com.soltedex.takefive.ui.SplashActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part for the launcher and the tests: starts the app as Android does. */
public final class AppHost {

    private AppHost() {
    }

    /** Launches SplashActivity, follows the intent it starts and returns the MainActivity. */
    public static MainActivity start() throws Exception {
        // The presenter keeps its Model in a static field; a new run gets a new database, so the
        // Model over the previous run's database must go.
        for (String name : new String[] {"model", "webAPIHelper"}) {
            Field field = MainPresenter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("SplashActivity started nothing");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; Volley delivers there from its threads. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
