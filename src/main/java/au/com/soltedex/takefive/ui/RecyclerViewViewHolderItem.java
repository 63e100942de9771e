package au.com.soltedex.takefive.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;

/** A view holder object that holds references to UI elements in a RecyclerView item
 * and a reference to the RecyclerView item itself. */
public class RecyclerViewViewHolderItem<T> extends RecyclerView.ViewHolder {
    public ImageView mGlyph;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public View mAccessoryView;
    public ConstraintLayout mView;
    public T mItem;
    private TextView mTitleTextView2;

    /**
     * The item view must be a ConstraintLayout containing glyph, item_title, item_title2,
     * item_sub_title and accessory_view. The second title starts hidden, and the background is the
     * selectable drawable for opaque white.
     */
    public RecyclerViewViewHolderItem(View v) {
        super(v);

        mView = (ConstraintLayout) v;
        mGlyph = v.findViewById(R.id.glyph);
        mTitleTextView = v.findViewById(R.id.item_title);
        mTitleTextView2 = v.findViewById(R.id.item_title2);
        mSubTitleTextView = v.findViewById(R.id.item_sub_title);
        mAccessoryView = (ImageView) v.findViewById(R.id.accessory_view);

        mTitleTextView2.setVisibility(View.GONE);
        mView.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor("#FFFFFFFF")));
    }

    /** Method to remove the glyph from the RecyclerView item and move the item titles
     * to the start margin. */
    public void removeGlyph() {
        // After this mGlyph is null, so nothing may use it afterwards.
        mView.removeView(mGlyph);
        mGlyph = null;

        ConstraintSet set = new ConstraintSet();
        set.clone(mView);
        // Each title is attached to the parent's start with an 8dp margin in the space the glyph
        // used.
        set.connect(R.id.item_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));
        set.connect(R.id.item_title2, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));
        set.connect(R.id.item_sub_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPx(8));
        set.applyTo(mView);
    }

    /** Method to hide the sub title TextView and show the title in the second title TextView */
    public void removeSubTitleTextView() {
        // The text moves into the second title, which then becomes mTitleTextView so later setText
        // calls reach it. mSubTitleTextView becomes null.
        mTitleTextView2.setText(mTitleTextView.getText());
        mTitleTextView.setText("");
        mSubTitleTextView.setText("");

        // INVISIBLE, unlike GONE, keeps the old views' space in the layout.
        mTitleTextView.setVisibility(View.INVISIBLE);
        mSubTitleTextView.setVisibility(View.INVISIBLE);
        mTitleTextView2.setVisibility(View.VISIBLE);

        mTitleTextView = mTitleTextView2;
        mSubTitleTextView = null;
    }

    public void setAccessoryView(View v) {
        // The constraints are cloned before the swap. The new view takes the old id, so applying
        // the set gives it the old accessory's constraints.
        ConstraintSet set = new ConstraintSet();
        set.clone(mView);

        mView.removeView(mAccessoryView);
        v.setId(mAccessoryView.getId());
        mAccessoryView = v;

        mView.addView(mAccessoryView, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        set.applyTo(mView);
    }
}
