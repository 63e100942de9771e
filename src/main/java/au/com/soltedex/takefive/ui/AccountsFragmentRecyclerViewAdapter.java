/*
 * Supplies the rows for the accounts list: a header, the active account, a second header, then
 * every user in mUsers in order. The fragment owns the state, writing mUsers and mActiveUserIndex
 * directly and then sending change notices, and this adapter turns row clicks back into calls on
 * the fragment. Every position is its own view type, so positions 0 to 2 map straight to their
 * layouts and all later positions share the item layout.
 */
package au.com.soltedex.takefive.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

public class AccountsFragmentRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Only allow one click in this time
    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * Separate from the fragment's timer; one timer covers every row bound by this adapter, so a
     * tap on any row blocks taps on all rows for 500 ms.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Replaced directly by the fragment; row i + 3 shows mUsers.get(i).
     */
    public ArrayList<User> mUsers = new ArrayList<>();
    /**
     * Must be a valid index into mUsers whenever row 1 is bound.
     */
    public int mActiveUserIndex = -1; // Unknown or None

    private final AccountsFragment mListener;

    public AccountsFragmentRecyclerViewAdapter(int id, AccountsFragment listener) {
        // Row clicks are routed to the fragment, which forwards them to its host.
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder
            onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType equals the position (see getItemViewType), so these branches follow the fixed
        // row layout.
        if (viewType == 0) {
            // Display "ACTIVE ACCOUNT" header
            View headerLayout =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader<View>(headerLayout);
        }
        else if (viewType == 1) {
            // Display active account
            ConstraintLayout clItem =
                    (ConstraintLayout) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem vhItem =
                    new RecyclerViewViewHolderItem<>(clItem);
            // Remove the disclosure indicator (a bit further right)
            vhItem.removeGlyph();
            return vhItem;
        }
        else if (viewType == 2) {
            // Display "AVAILABLE ACCOUNTS" header
            View headerLayout =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_recycler_view_header, parent, false);
            return new RecyclerViewViewHolderHeader<View>(headerLayout);
        }
        else if (viewType >= 3) {
            // Display available accounts
            ConstraintLayout clItem =
                    (ConstraintLayout) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_recycler_view_item, parent, false);
            RecyclerViewViewHolderItem vhItem =
                    new RecyclerViewViewHolderItem<>(clItem);
            // Remove the disclosure indicator (a bit further right)
            vhItem.removeGlyph();
            return vhItem;
        }
        else {
            // Reached only for a negative type, which getItemViewType never returns since
            // positions start at 0.
            throw new AssertionError("Invalid viewType");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The active user appears at row 1 and again at its own index among the rows from 3 on,
        // since those rows cover all of mUsers.
        if (position == 0) {
            // "ACTIVE ACCOUNT" header
            ((RecyclerViewViewHolderHeader<View>) holder).mTitleTextView.setText("ACTIVE ACCOUNT");
        }
        else if (position == 1)  {
            // Active account
            final RecyclerViewViewHolderItem vhItem =
                    (RecyclerViewViewHolderItem) holder;
            final User item = mUsers.get(mActiveUserIndex);
            vhItem.mItem = item;
            vhItem.mTitleTextView.setText(
                    (item.disabled ? "Disabled - " : "") + item.username);
            vhItem.mSubTitleTextView.setText(item.company.name);
            // A new listener is set on each bind, replacing the one from this holder's previous
            // binding; tapping the active row asks the host to pick an account.
            vhItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long now = System.currentTimeMillis();
                    if ((now - mLastClickTime) < CLICK_TIME_INTERVAL) return;
                    mLastClickTime = now;

                    mListener.onSelectAccountClicked();
                }
            });
        }
        else if (position == 2) {
            // "AVAILABLE ACCOUNTS" header
            ((RecyclerViewViewHolderHeader<View>) holder).mTitleTextView.setText("AVAILABLE ACCOUNTS");
        }
        else if (position >= 3) {
            final RecyclerViewViewHolderItem vhItem =
                    (RecyclerViewViewHolderItem) holder;
            // E.g. position 4 shows mUsers.get(1).
            final User item = mUsers.get(position - 3); // Skip headers
            vhItem.mItem = item;
            vhItem.mTitleTextView.setText(
                    (item.disabled ? "Disabled - " : "") + item.username);
            vhItem.mSubTitleTextView.setText(item.company.name);
            vhItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long now = System.currentTimeMillis();
                    if ((now - mLastClickTime) < CLICK_TIME_INTERVAL) return;
                    mLastClickTime = now;

                    // Reads the user from the holder at click time, so it uses the user most
                    // recently bound to this row.
                    mListener.onEditExistingAccountClicked(((User) vhItem.mItem).id);
                }
            });
        }
        else {
            throw new AssertionError("Invalid viewType");
        }
    }

    @Override
    public int getItemCount() {
        // Add 3 for header items (assuming we have ANY users at all)
        int nUsers = mUsers.size();
        // With no users even the headers are hidden, which lets the fragment show its empty view;
        // otherwise e.g. 2 users give 5 rows.
        if (nUsers == 0) return 0;
        else return nUsers + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Return the view type of an item at given position
        return position;
    }
}
