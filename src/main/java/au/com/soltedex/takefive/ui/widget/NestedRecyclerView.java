/*
 * A RecyclerView that adds no behaviour of its own: each of its three constructors passes straight
 * to RecyclerView's, the two- and three-argument ones being those used when the view is inflated
 * from a layout.
 */
package au.com.soltedex.takefive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The form's list, whose rows hold their own scrolling text fields.
 */
public class NestedRecyclerView extends RecyclerView {

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
