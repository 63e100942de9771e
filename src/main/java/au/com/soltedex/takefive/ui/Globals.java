package au.com.soltedex.takefive.ui;

/**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
 * This is a class containing global application settings.
 * <p>
 **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

public class Globals {
    
    /**
     * These settings are public and not final, so any class can change them at runtime and every
     * reader sees the new value.
     */
    public static long ANIMATION_DURATION = 500;
    public static String API_URL_ROOT = "https://safetyforms.example/api/2.0.0/";
    public static int VOLLEY_DEFAULT_TIMEOUT_MS_MULTIPLIER = 12; // default timeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS (2500) * 12 = 30000ms (30sec)
}
