/*
 * Builds a fixed six-row settings list for a RecyclerView: two section headers, a version row, and
 * three tappable rows that pass taps to the SettingsFragment given to the constructor. Each row's
 * view type equals its position, so onCreateViewHolder sets up each row's look once per holder:
 * hidden glyph and subtitle, colours and accessory. onBindViewHolder then only sets titles and
 * click handlers. getItemCount, getItemViewType and both branch chains must agree on positions 0
 * to 5, so adding a row means changing all of them together, or the AssertionError branches fire.
 */
package au.com.soltedex.takefive.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.Application;
import au.com.soltedex.takefive.R;

public class SettingsFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps from rows 3 to 5; each click handler checks it for null before calling it.
     */
    private final SettingsFragment mListener;

    /**
     * Only the listener is kept; the int argument is not read.
     */
    public SettingsFragmentRecyclerViewAdapter(int unused, SettingsFragment listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own type stops RecyclerView from reusing the Version holder,
        // with its white background and text accessory, for a row such as Email Us, because
        // holders are only reused within the same view type.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals position here, so these branches match the row numbers that
        // onBindViewHolder tests.
        if (viewType == 0) { // GENERAL
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader(view);
        } else if (viewType == 1) { // Version
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem(layout);
            holder.removeGlyph();
            holder.removeSubTitleTextView();
            // Only the version row gets an explicit white background; the other rows keep the
            // layout's own background.
            holder.mView.setBackgroundColor(Color.WHITE);
            TextView accessoryView = new TextView(holder.mView.getContext());
            // Shows the version name followed by the code in parentheses, e.g. name 2.1 and code
            // 14 give "2.1 (14)".
            accessoryView.setText(Application.mVersionName + " (" + Application.mVersionCode + ")");
            accessoryView.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.colorDarkGrey));
            // The TextView is handed to the holder as its accessory, so this row shows text in
            // that slot.
            holder.setAccessoryView(accessoryView);
            return holder;
        } else if (viewType == 2) { // SUPPORT / FEEDBACK
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader(view);
        } else if (viewType == 3) { // Email Us
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem(layout);
            // The accessory is cast to ImageView and set to alpha 0 just below, so it keeps its
            // place in the layout but is not seen. The cast throws if the inflated accessory is
            // not an ImageView.
            holder.removeGlyph();
            holder.removeSubTitleTextView();
            ((ImageView)holder.mAccessoryView).setImageAlpha(0);
            // The primary colour on the title marks the row as an action; Rate and Privacy Policy
            // repeat this same setup.
            holder.mTitleTextView.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.colorPrimary));
            return holder;
        } else if (viewType == 4) { // Rate
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem(layout);
            holder.removeGlyph();
            holder.removeSubTitleTextView();
            ((ImageView)holder.mAccessoryView).setImageAlpha(0);
            holder.mTitleTextView.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.colorPrimary));
            return holder;
        } else if (viewType == 5) { // Privacy Policy
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem holder = new RecyclerViewViewHolderItem(layout);
            holder.removeGlyph();
            holder.removeSubTitleTextView();
            ((ImageView)holder.mAccessoryView).setImageAlpha(0);
            holder.mTitleTextView.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.colorPrimary));
            return holder;
        } else {
            // Reached only for a type outside 0 to 5, which the count of 6 and
            // type-equals-position rule out.
            throw new AssertionError("Invalid viewType");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on onCreateViewHolder having built header holders for 0 and 2 and
        // item holders for the rest, which holds because view type equals position.
        if (position == 0) { // GENERAL
            RecyclerViewViewHolderHeader headerHolder = (RecyclerViewViewHolderHeader) holder;
            headerHolder.mTitleTextView.setText("GENERAL");
        } else if (position == 1) { // Version
            RecyclerViewViewHolderItem itemHolder = (RecyclerViewViewHolderItem) holder;
            itemHolder.mTitleTextView.setText("Version");
        } else if (position == 2) { // SUPPORT / FEEDBACK
            RecyclerViewViewHolderHeader headerHolder = (RecyclerViewViewHolderHeader) holder;
            headerHolder.mTitleTextView.setText("SUPPORT / FEEDBACK");
        } else if (position == 3) { // Email Us
            final RecyclerViewViewHolderItem itemHolder = (RecyclerViewViewHolderItem) holder;
            // Rows 3 to 5 carry no data item, so mItem is cleared and holds nothing from an
            // earlier bind.
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Email Us");
            // A fresh listener is set on each bind and replaces any earlier one on the same view.
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check makes a tap do nothing when no SettingsFragment was supplied.
                    if (mListener != null) {
                        mListener.onListFragmentInteractionEmail();
                    }
                }
            });
        } else if (position == 4) { // Rate
            final RecyclerViewViewHolderItem itemHolder = (RecyclerViewViewHolderItem) holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Rate");
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onListFragmentInteractionRate();
                    }
                }
            });
        } else if (position == 5) { // Privacy Policy
            final RecyclerViewViewHolderItem itemHolder = (RecyclerViewViewHolderItem) holder;
            itemHolder.mItem = null;
            itemHolder.mTitleTextView.setText("Privacy Policy");
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onListFragmentInteractionPrivacyPolicy();
                    }
                }
            });
        } else {
            throw new AssertionError("Invalid viewType");
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count; it must stay one more than the highest position handled above.
        return 6;
    }
}
