/*
 * Builds a touch-responsive background drawable in a given color. On Lollipop and later it is a
 * RippleDrawable whose ripple uses a shifted shade of the color; on older versions it is a state
 * list with shifted shades for pressed and focused. The shade comes from lightenOrDarken, which
 * scales each red, green and blue channel up or down by a fraction and keeps alpha.
 */
package au.com.soltedex.takefive.ui;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;

import java.util.Arrays;

public class Drawables {

    public static Drawable getSelectableDrawableFor(int color) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // use a state list drawable
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first entry whose states match, so pressed wins over
            // focused and the empty state set goes last as the fallback for all other states.
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(lightenOrDarken(color, 0.2)));
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_focused},
                    new ColorDrawable(lightenOrDarken(color, 0.4)));
            stateListDrawable.addState(
                    new int[]{},
                    new ColorDrawable(color));
        return stateListDrawable;
        }
        else {
            // ripple drawable is available
            ColorStateList colorStateList = ColorStateList.valueOf(
                    lightenOrDarken(color, 0.2));
            ColorDrawable colorDrawable = new ColorDrawable(color);
            // Used as the ripple's mask, which limits the ripple to a rounded rectangle.
            Drawable rippleColor = getRippleColor(color);
            return new RippleDrawable(colorStateList, colorDrawable, rippleColor);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getRippleColor(int color) {

        // Eight values give the x and y radius of each of the four corners, all 3 here.
        float[] outerRadius = new float[8];
        Arrays.fill(outerRadius, 3);

        // defining a shape
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);

        // defining ShapeDrawable with the above shape to obtain a rounded rect
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        // assigning the color value
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    private static int lightenOrDarken(int color, double fraction) {
        // Lightens when canLighten allows it, otherwise darkens by the same fraction.
        if (canLighten(color, fraction)) {
            return lighten(color, fraction);
        }
        else {
            return darken(color, fraction);
        }
    }

    private static int lighten(int color, double fraction) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        // Alpha is carried over unchanged; only the color channels shift.
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private static int darken(int color, double fraction) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

    private static boolean canLighten(int color, double fraction) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return canLightenComponent(red, fraction)
                && canLightenComponent(green, fraction)
                && canLightenComponent(blue, fraction);
    }

    private static boolean canLightenComponent(int colorComponent, double fraction) {

        int red = Color.red(colorComponent);
        int green = Color.green(colorComponent);
        int blue = Color.blue(colorComponent);

        return ((red + red * fraction) < 255)
                && ((green + green * fraction) < 255)
                && ((blue + fraction * blue) < 255);
    }

    private static int darkenColor(int color, double fraction) {
        // Scales a channel down and truncates, never below 0; e.g. 200 with fraction 0.2 gives 200
        // - 40 = 160.
        return (int) Math.max(color - (color * fraction), 0);
    }

    private static int lightenColor(int color, double fraction) {
        // Scales a channel up, truncates and caps at 255; e.g. 200 with 0.2 gives 240, while 230
        // would give 276 and is capped to 255.
        return (int) Math.min(color + (color * fraction), 255);
    }
}
