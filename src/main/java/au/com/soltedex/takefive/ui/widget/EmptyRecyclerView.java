/*
 * Placeholder layout with an image, two lines of text and a button, inflated into itself by
 * commonInitialization from every constructor. The setters forward to the child views found there.
 * setOnClickListener is overridden so that a listener goes to the button, not to the whole layout.
 */
package au.com.soltedex.takefive.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import au.com.soltedex.takefive.Application;
import au.com.soltedex.takefive.R;

public class EmptyRecyclerView extends ConstraintLayout {

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;
    private Button button;

    public EmptyRecyclerView(Context context) {
        super(context);
        commonInitialization(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialization(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInitialization(context);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setText1(String text) {
        textView1.setText(text);
    }

    public void setText2(String text) {
        textView2.setText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only the button reports clicks to this listener; taps elsewhere on the placeholder do
        // not reach it.
        button.setOnClickListener(l);
    }

    private void commonInitialization(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this layout, so the
        // findViewById calls below can find them. It must run before any setter.
        layoutInflater.inflate(R.layout.empty_recycler_view, this);

        imageView = (ImageView) findViewById(R.id.imageView);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        button = (Button) findViewById(R.id.button);

        ContextCompat.getColor(Application.getContext(), R.color.colorPrimary);
    }
}
