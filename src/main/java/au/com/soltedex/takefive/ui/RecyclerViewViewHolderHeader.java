package au.com.soltedex.takefive.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;

/** A view holder object that holds references to UI elements in a RecyclerView item
 * and a reference to the RecyclerView item itself. */
public class RecyclerViewViewHolderHeader<T> extends RecyclerView.ViewHolder  {
    public final ConstraintLayout mView;
    public final TextView mTitleTextView;
    public T mItem;

    /**
     * The item view must be a ConstraintLayout with an item_title child, otherwise the cast
     * throws.
     */
    public RecyclerViewViewHolderHeader(View v) {
        super(v);
        mView = (ConstraintLayout) v;
        mTitleTextView = v.findViewById(R.id.item_title);
    }
}
