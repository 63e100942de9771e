/*
 * Binds a list of users to rows. Each row shows the username, prefixed "Disabled - " when
 * disabled, with the company name as subtitle. The red tick appears only on the row at
 * mActiveUserIndex. The owning fragment writes mValues and mActiveUserIndex directly and triggers
 * the notifications. Row taps are debounced at 500 ms across all rows and forwarded to the
 * fragment with the user's id.
 */
package au.com.soltedex.takefive.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public class AccountSelectionFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long CLICK_TIME_INTERVAL = 500;
    private final AccountSelectionFragment mListener;
    public ArrayList<User> mValues = new ArrayList<User>();
    /**
     * -1 matches no position, so no row shows the red tick.
     */
    public int mActiveUserIndex = -1;
    private Drawable mActiveTick;
    private Drawable mInactiveTick;
    private long mLastClickTime = System.currentTimeMillis();

    public AccountSelectionFragmentRecyclerViewAdapter(AccountSelectionFragment listener) {
        mListener = listener;
        mActiveTick = mListener.getActivity().getDrawable(R.drawable.ic_red_baseline_check_24px);
        // Inactive rows get the transparent tick, so every row keeps the same layout.
        mInactiveTick = mListener.getActivity().getDrawable(R.drawable.ic_transparent_baseline_check_24px);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewViewHolderItem viewHolder = new RecyclerViewViewHolderItem<User>((ConstraintLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recycler_view_item, parent, false));
        viewHolder.removeGlyph();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder untypedHolder, int position) {
        final RecyclerViewViewHolderItem holder = (RecyclerViewViewHolderItem)untypedHolder;
        User user = mValues.get(position);
        holder.mItem = user;
        holder.mTitleTextView.setText((user.disabled ? "Disabled - " : "") + user.username);
        // user.company must not be null.
        holder.mSubTitleTextView.setText(user.company.name);
        ((ImageView)holder.mAccessoryView).setImageDrawable(position == mActiveUserIndex ? mActiveTick : mInactiveTick);
        // The listener is reattached on every bind, so it reads the holder's current item.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // mLastClickTime belongs to the adapter, so one debounce covers all rows.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL){
                    return;
                }
                mLastClickTime = now;

                mListener.onUserSelected(((User)holder.mItem).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
}
