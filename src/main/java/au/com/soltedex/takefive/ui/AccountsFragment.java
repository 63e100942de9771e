/*
 * Shows the user's accounts in a list and forwards user actions to the host activity, which must
 * implement OnFragmentInteractionListener. The host drives the display back through the
 * IAccountsView methods below, which push a user list and an active index into the adapter and
 * then send the narrowest change notice. Adapter rows are a header, the active account, a second
 * header, then one row per user, so user index i sits at adapter position i + 3. Swiping a user
 * row asks the host to delete it and passes a callback that updates the list when the host
 * replies. When there are no users, an empty view with its own add button replaces both the list
 * and the floating button.
 */
package au.com.soltedex.takefive.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;
import au.com.soltedex.takefive.ui.widget.EmptyRecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class AccountsFragment extends Fragment implements IAccountsView {

    // Only allow one click in this time
    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * Starts at creation time, so taps in the first 500 ms are also ignored. The floating button
     * and the empty view button share it, so a tap on either blocks the other for that window.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private OnFragmentInteractionListener mListener;

    public AccountsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountsFragment.
     */
    public static AccountsFragment newInstance() {
        return new AccountsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; any other host makes attaching fail with
        // a RuntimeException. mListener stays set until onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no users, so it shows zero rows until displayUsers fills it.
        AccountsFragmentRecyclerViewAdapter adapter =
                new AccountsFragmentRecyclerViewAdapter(5, this);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long now = System.currentTimeMillis();
                // Drops a tap that comes less than CLICK_TIME_INTERVAL ms after the last accepted
                // one; e.g. taps at t and t + 300 ms send only the first.
                if ((now - mLastClickTime) < CLICK_TIME_INTERVAL) return;
                mLastClickTime = now;

                mListener.onCreateNewAccountClicked();
            }
        });

        // Rows at adapter positions 0 to 2 are fixed rows and cannot be swiped; any other row maps
        // back to a user index by subtracting 3.
        ItemTouchHelper swipeToDeleteItemTouchHelper = new ItemTouchHelper(
                new SwipeToDeleteCallback(view.getContext()) {
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

                        // For example, swiping adapter position 5 asks the host to delete user
                        // index 2. The value is captured for the callbacks below, which run after
                        // the host replies.
                        final int userPosition = holder.getAdapterPosition() - 3; // Skip headers

                        // On success the first argument is the new active user index; the other
                        // four are ignored here.
                        IMainPresenter.IListener listener = new IMainPresenter.IListener() {
                            @Override
                            public void onResponse(
                                    Object activeUserIndex, Object arg1,
                                    Object arg2, Object arg3,
                                    Object arg4) {
                                RecyclerView recycler = getView().findViewById(R.id.recycler);
                                AccountsFragmentRecyclerViewAdapter adapter =
                                        (AccountsFragmentRecyclerViewAdapter) recycler.getAdapter();
                                // Unboxes the reply, so it must be a non-null Integer.
                                adapter.mActiveUserIndex = (int) activeUserIndex;
                                // Since displayUsers stores the caller's list itself, this size
                                // reflects the deletion only if the caller removed the user from
                                // that same list. With users left, row 1 is redrawn for a possibly
                                // changed active user and the swiped row is removed; when the last
                                // user goes, the three fixed rows vanish too, so the whole list is
                                // reloaded.
                                if (adapter.mUsers.size() > 0) {
                                    adapter.notifyItemChanged(1);
                                    adapter.notifyItemRemoved(userPosition + 3); // Skip headers
                                }
                                else {
                                    adapter.notifyDataSetChanged();
                                }
                                EmptyRecyclerView emptyView =
                                        getView().findViewById(R.id.emptyView);
                                showEmptyView((adapter.mUsers.size() == 0), emptyView,
                                        recycler, fab);
                            }

                            @Override
                            public void onErrorResponse(String errorMsg) {
                                RecyclerView recycler = getView().findViewById(R.id.recycler);
                                // Redraws the swiped row, since the user is still there.
                                recycler.getAdapter().notifyItemChanged(userPosition + 3); // Skip headers
                                Snackbar.make(getView().findViewById(
                                        R.id.layout), errorMsg, Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public void onProgress(String progressMsg) {
                                // Do nothing
                            }
                        };
                        // Hands the host the user index, not the adapter position.
                        mListener.onAccountSwipedForDeletion(userPosition, listener);
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView,
                            RecyclerView.ViewHolder holder) {
                        // Returning 0 turns off swipe and drag for both headers and the active
                        // account row.
                        if (holder.getAdapterPosition() <= 2) {
                            return 0; // Headers can't be deleted
                        }
                        else {
                            return super.getMovementFlags(recyclerView, holder);
                        }
                    }
                });

        swipeToDeleteItemTouchHelper.attachToRecyclerView(recyclerView);

        // Setup an empty adapter
        EmptyRecyclerView emptyView = view.findViewById(R.id.emptyView);
        emptyView.setImage((getActivity().getDrawable(
                R.drawable.ic_grey_baseline_navigation_accounts)));
        emptyView.setText1("No Accounts");
        emptyView.setText2("Add a generic account with the username 'anonymous' and a blank password");
        emptyView.setButtonText("Add Account");
        // The empty view's button creates an account through the same debounced path as the
        // floating button.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                long now = System.currentTimeMillis();
                if ((now - mLastClickTime) < CLICK_TIME_INTERVAL) return;
                mLastClickTime = now;

                mListener.onCreateNewAccountClicked();
            }
        });
        // Starts with the list and floating button shown; displayUsers switches to the empty view
        // if it gets no users.
        showEmptyView(false, emptyView, recyclerView, fab);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so from here the view methods below, which find
        // their widgets through getView(), have a view to work on.
        mListener.onViewCreated(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later calls through mListener need the fragment to be attached again.
        mListener = null;
    }

    /**
     * The floating button is hidden with the list because the empty view carries its own add
     * button.
     */
    private void showEmptyView(boolean show, EmptyRecyclerView emptyView,
            RecyclerView recyclerView, FloatingActionButton fab) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onViewCreated(AccountsFragment v);
        void onAccountSwipedForDeletion(int userPosition, IMainPresenter.IListener listener);
        void onCreateNewAccountClicked();
        void onEditExistingAccountClicked(int userId);
        void onSelectAccountClicked();
    }

    /**
     * Called from the adapter's row click handlers; passes the click on to the host.
     */
    public void onEditExistingAccountClicked(int userId) {
        mListener.onEditExistingAccountClicked(userId);
    }

    public void onSelectAccountClicked() {
        mListener.onSelectAccountClicked();
    }

    @Override
    public void displayUsers(ArrayList<User> users, int activeUserIndex) {

        // Gives the adapter the caller's own list object and reloads every row, then picks list or
        // empty view by the new size.
        RecyclerView recyclerView = getView().findViewById(R.id.recycler);
        AccountsFragmentRecyclerViewAdapter adapter =
                (AccountsFragmentRecyclerViewAdapter) recyclerView.getAdapter();

        adapter.mActiveUserIndex = activeUserIndex;
        adapter.mUsers = users;
        adapter.notifyDataSetChanged();

        EmptyRecyclerView emptyView =
                getView().findViewById(R.id.emptyView);
        FloatingActionButton fab =
                getView().findViewById(R.id.fab);
        showEmptyView((adapter.mUsers.size() == 0), emptyView,
                recyclerView, fab);
    }

    @Override
    public void notifyUserItemInserted(int userPosition, int activeUserIndex) {

        RecyclerView recyclerView = getView().findViewById(R.id.recycler);
        AccountsFragmentRecyclerViewAdapter adapter =
                (AccountsFragmentRecyclerViewAdapter) recyclerView.getAdapter();

        adapter.mActiveUserIndex = activeUserIndex;
        // E.g. the first user, index 0, lands at adapter position 3.
        int adapterPosition = userPosition + 3; // Skip headers
        // Assumes the adapter's list already holds the new user, so a size of 1 means it is the
        // first.
        if (adapter.mUsers.size() == 1) {
            // The first user brings the three fixed rows too, so the list goes from 0 rows to 4.
            adapter.notifyDataSetChanged();
        }
        else {
            adapter.notifyItemChanged(1); // In case active user has changed
            adapter.notifyItemInserted(adapterPosition);
        }
        // Manually scroll to newly inserted item
        recyclerView.getLayoutManager().scrollToPosition(adapterPosition);

        EmptyRecyclerView emptyView =
                getView().findViewById(R.id.emptyView);
        FloatingActionButton fab =
                getView().findViewById(R.id.fab);
        showEmptyView((adapter.mUsers.size() == 0), emptyView,
                recyclerView, fab);
    }

    @Override
    public void notifyUserItemChanged(int userPosition) {

        RecyclerView recyclerView = getView().findViewById(R.id.recycler);
        AccountsFragmentRecyclerViewAdapter adapter =
                (AccountsFragmentRecyclerViewAdapter) recyclerView.getAdapter();

        // mActiveUserIndex is left as it is, so row 1 redraws whichever user the adapter already
        // holds as active, with fresh data.
        adapter.notifyItemChanged(1); // In case active user has changed
        int adapterPosition = userPosition + 3; // Skip headers
        adapter.notifyItemChanged(adapterPosition);
    }

    @Override
    public void notifyActiveUserChanged(int activeUserIndex) {

        RecyclerView recyclerView = getView().findViewById(R.id.recycler);
        AccountsFragmentRecyclerViewAdapter adapter =
                (AccountsFragmentRecyclerViewAdapter) recyclerView.getAdapter();

        // Only row 1 is redrawn; the user rows stay as they are because they list every user
        // whether active or not.
        adapter.mActiveUserIndex = activeUserIndex;
        adapter.notifyItemChanged(1);
    }
}
