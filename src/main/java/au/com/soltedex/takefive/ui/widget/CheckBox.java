/*
 * Checkbox widget drawn entirely by its background. A StateListDrawable switches between a filled
 * rounded square with a check icon layered on top when checked and a plain rounded square when
 * unchecked. The standard button drawable is removed. Every constructor runs commonInitialization
 * to build these drawables. The colour setters then edit the held drawables in place. The widget
 * also carries on and off strings, which CheckBoxDataItem reports and matches as the field's
 * stored value.
 */
package au.com.soltedex.takefive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatCheckBox;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.ui.Utils;

public class CheckBox extends AppCompatCheckBox {

    /**
     * Both sizes are in dp and are converted with Utils.dpToPx at each use. At density 2.0, 1.5 dp
     * becomes 3 px and 3 dp becomes 6 px.
     */
    private float STOKE_WIDTH = 1.5f;
    private float CORNER_RADIUS = 3f;

    private LayerDrawable mCheckedDrawable;
    private GradientDrawable mUnCheckedDrawable;
    private StateListDrawable mStateListDrawable;
    /**
     * Both start as empty strings, not null, so CheckBoxDataItem can call equals on them before
     * any value is set.
     */
    private String mOnValue = "";
    private String mOffValue = "";

    public CheckBox(Context context) {
        super(context);
        commonInitialization(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialization(context);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInitialization(context);
    }

    private void commonInitialization(Context context) {
        GradientDrawable checkedOuter = new GradientDrawable();
        checkedOuter.setShape(GradientDrawable.RECTANGLE);
        // The default checked look is a red fill with a grey border; setCheckedFillColor and
        // setCheckedBorderColor replace these.
        checkedOuter.setColor(Color.RED);
        checkedOuter.setCornerRadius(Utils.dpToPx(CORNER_RADIUS));
        checkedOuter.setStroke(Utils.dpToPx(STOKE_WIDTH), Color.GRAY);

        Drawable checkDrawable = context.getResources().getDrawable(R.drawable.ic_white_baseline_check_24px);

        // Index 0 is the filled square and index 1 is the check drawn over it. The checked colour
        // setters depend on index 0 being a GradientDrawable.
        mCheckedDrawable = new LayerDrawable(new Drawable[]{ checkedOuter, checkDrawable});

        GradientDrawable unChecked = new GradientDrawable();
        checkedOuter.setShape(GradientDrawable.RECTANGLE);
        unChecked.setColor(Color.WHITE);
        unChecked.setCornerRadius(Utils.dpToPx(CORNER_RADIUS));
        unChecked.setStroke(Utils.dpToPx(STOKE_WIDTH), Color.GRAY);

        mUnCheckedDrawable = unChecked;

        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. A checked view therefore
        // always gets mCheckedDrawable, and an unchecked view gets mUnCheckedDrawable before the
        // later entries are consulted.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, mCheckedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, mUnCheckedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, mUnCheckedDrawable);
        stateListDrawable.addState(new int[]{}, mUnCheckedDrawable);

        mStateListDrawable = stateListDrawable;

        setBackground(mStateListDrawable);
        // A null button drawable removes the standard box, so only the background above shows.
        setButtonDrawable(null);
    }

    public void setCheckedBorderColor(@ColorInt int color) {
        GradientDrawable outer = (GradientDrawable)mCheckedDrawable.getDrawable(0);
        // setStroke sets width and colour together, so the width is passed again to keep it
        // unchanged.
        outer.setStroke(Utils.dpToPx(STOKE_WIDTH), color);
    }

    public void setUnCheckedBorderColor(@ColorInt int color) {
        mUnCheckedDrawable.setStroke(Utils.dpToPx(STOKE_WIDTH), color);
    }

    public void setCheckedFillColor(@ColorInt int color) {
        GradientDrawable outer = (GradientDrawable)mCheckedDrawable.getDrawable(0);
        outer.setColor(color);
    }

    public void setUnCheckedFillColor(@ColorInt int color) {
        mUnCheckedDrawable.setColor(color);
    }

    public String getOnValue() {
        return mOnValue;
    }

    public void setOnValue(String onValue) {
        this.mOnValue = onValue;
    }

    public String getOffValue() {
        return mOffValue;
    }

    public void setOffValue(String offValue) {
        this.mOffValue = offValue;
    }
}
