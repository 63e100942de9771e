/*
 * Pair of custom CheckBox widgets with a divider, inflated from a layout into itself. After a
 * click, at most one box is checked: each box's listener unchecks the other when its own box has
 * just become checked. Unchecking a box leaves the other alone, so both may end up unchecked. The
 * getters expose the boxes so callers can set on and off values or colours.
 */
package au.com.soltedex.takefive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.soltedex.takefive.R;

public class HorizontalDualCheckBox extends ConstraintLayout {

    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private View mDivider;

    public HorizontalDualCheckBox(Context context) {
        super(context);
        commonInitialization(context);
    }

    public HorizontalDualCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialization(context);
    }

    public HorizontalDualCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInitialization(context);
    }

    private void commonInitialization(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.horizontal_dual_checkbox, this);

        mCheckBox1 = findViewById(R.id.checkBox1);
        mCheckBox2 = findViewById(R.id.checkBox2);
        mDivider = findViewById(R.id.divider);

        // Field initializers run before the constructor body, so both listener fields are already
        // set when commonInitialization uses them. A caller that sets its own click listener
        // through a getter replaces these and loses the exclusion.
        mCheckBox1.setOnClickListener(mCheckBox1OnClickListener);
        mCheckBox2.setOnClickListener(mCheckBox2OnClickListener);
    }

    public CheckBox getCheckBox1() {
        return mCheckBox1;
    }

    public CheckBox getCheckBox2() {
        return mCheckBox2;
    }

    public void setDividerColor(int color) {
        // color is a packed ARGB int, not a resource id.
        mDivider.setBackgroundColor(color);
    }

    private View.OnClickListener mCheckBox1OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only one can be checked at any time.
            if (mCheckBox1.isChecked()) {
                // setChecked does not fire the click listener, so unchecking the other box does
                // not set off its listener in turn.
                mCheckBox2.setChecked(false);
            }
        }
    };

    private View.OnClickListener mCheckBox2OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only one can be checked at any time.
            if (mCheckBox2.isChecked()) {
                mCheckBox1.setChecked(false);
            }
        }
    };
}
