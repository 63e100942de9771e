/*
 * A compound view that inflates the vertical_dual_checkbox layout into itself and exposes its two
 * check boxes and two text views. Its click listeners make the boxes an optional single choice:
 * ticking one clears the other, and unticking one leaves both clear. All three constructors call
 * commonInitialization, so the child lookups and listeners are set up however the view is created.
 */
package au.com.soltedex.takefive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.soltedex.takefive.R;

public class VerticalDualCheckBox extends ConstraintLayout {
    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private TextView mTextView1;
    private TextView mTextView2;

    /**
     * Reads box 1's state when the click arrives. Box 2 is cleared only if box 1 is ticked, so a
     * click that leaves box 1 unticked does not change box 2.
     */
    private View.OnClickListener mCheckBox1OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCheckBox1.isChecked()) {
                mCheckBox2.setChecked(false);
            }
        }
    };

    /**
     * Mirror of the box 1 listener: a ticked box 2 clears box 1.
     */
    private View.OnClickListener mCheckBox2OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCheckBox2.isChecked()) {
                mCheckBox1.setChecked(false);
            }
        }
    };

    public VerticalDualCheckBox(Context context) {
        super(context);
        commonInitialization(context);
    }

    public VerticalDualCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialization(context);
    }

    public VerticalDualCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInitialization(context);
    }

    /**
     * Inflating with this view as parent attaches the layout's children here, which must happen
     * before the findViewById calls can find them.
     */
    private void commonInitialization(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vertical_dual_checkbox, this);

        mCheckBox1 = findViewById(R.id.checkBox1);
        mCheckBox2 = findViewById(R.id.checkBox2);

        mTextView1 = findViewById(R.id.textView1);
        mTextView2 = findViewById(R.id.textView2);

        // Listeners are attached only after both boxes are found, because each listener touches
        // the other box.
        mCheckBox1.setOnClickListener(mCheckBox1OnClickListener);
        mCheckBox2.setOnClickListener(mCheckBox2OnClickListener);
    }

    public CheckBox getCheckBox1() {
        return mCheckBox1;
    }

    public CheckBox getCheckBox2() {
        return mCheckBox2;
    }

    public TextView getTextView1() {
        return mTextView1;
    }

    public TextView getTextView2() {
        return mTextView2;
    }
}
