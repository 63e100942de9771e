/*
 * Shows the active user's completed take-five forms as a list, with swipe-to-delete on rows, a
 * floating button, and an empty-state panel for starting a new form. The host activity must
 * implement OnFragmentInteractionListener. The fragment reports taps, swipes and view creation to
 * the host, and the host drives it back through displayTakeFives, the notify methods and the user
 * methods. The adapter's mValues is the same list object the host passes in, so the host is
 * expected to remove a swiped item from it before the empty check runs. The button and the empty
 * panel share one 500 ms click guard and one disabled-user check.
 */
package au.com.soltedex.takefive.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.User;
import au.com.soltedex.takefive.ui.widget.EmptyRecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class TakeFivesFragment extends Fragment implements ITakeFivesView {

    // ==================== constants

    private static final long CLICK_TIME_INTERVAL = 500;

    // ==================== class methods

    public static TakeFivesFragment newInstance() {
        return new TakeFivesFragment();
    }

    // ==================== properties

    private long mLastClickTime = System.currentTimeMillis();

    private OnFragmentInteractionListener mListener;

    /**
     * The users list, read only by updateTitle together with mActiveUserIndex.
     */
    public ArrayList<User> mUsers = new ArrayList<>();

    /**
     * -1 means no active user; any other value must be a valid index into mUsers, or updateTitle's
     * get throws.
     */
    public int mActiveUserIndex = -1;

    // ==================== lifecycle etc

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host cannot receive the fragment's events, rather than on
        // the first tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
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
        ConstraintLayout view = (ConstraintLayout)inflater.inflate(R.layout.fragment_take_fives, container, false);

        final RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with an empty list; rows appear once the host calls displayTakeFives.
        recyclerView.setAdapter(new TakeFivesFragmentRecyclerViewAdapter(TakeFivesFragment.this));

        final FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // ignore repeated clicks in quick succession
                long now = System.currentTimeMillis();
                // mLastClickTime starts at construction time, so taps in the first 500 ms are also
                // dropped. Example: a tap accepted at 1000 ms, a tap at 1300 ms dropped (300 <
                // 500), a tap at 1600 ms accepted. A dropped tap does not update mLastClickTime,
                // so each gap is measured from the last accepted tap.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                // When the active user is disabled, a message is shown instead of starting a new
                // form.
                if (mListener.onIsActiveUserDisabled()) {
                    Snackbar.make(getView().findViewById(R.id.layout), "The active user is disabled.", Snackbar.LENGTH_LONG).show();
                } else {
                    mListener.onCreateNewTakeFiveClicked();
                }
            }
        });

        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(view.getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position comes from the adapter at swipe time and is handed to the host,
                // which is expected to remove that entry from the list the adapter holds.
                int position = viewHolder.getAdapterPosition();
                mListener.onCompletedFormSwipedForDeletion(position);
                final RecyclerView recyclerView = (RecyclerView)TakeFivesFragment.this.getView().findViewById(R.id.recycler);
                // Runs after the host call so that, once the entry has been removed, the adapter's
                // count already matches when the row is taken out.
                recyclerView.getAdapter().notifyItemRemoved(position);
                EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)TakeFivesFragment.this.getView().findViewById(R.id.emptyView);
                // Reads the list size after the removal; deleting the last form switches to the
                // empty panel and hides the button.
                showEmptyView(((TakeFivesFragmentRecyclerViewAdapter)recyclerView.getAdapter()).mValues.size() == 0, emptyRecyclerView, recyclerView, fab);
            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The empty panel's content is set once here, and its click runs the same guarded start
        // logic as the button.
        EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)view.findViewById(R.id.emptyView);
        emptyRecyclerView.setImage(getActivity().getDrawable(R.drawable.ic_grey_baseline_navigation_takefives));
        emptyRecyclerView.setText1("No Take Fives");
        emptyRecyclerView.setText2("When you have created 'take fives' you will see them here");
        emptyRecyclerView.setButtonText("Start Now");
        emptyRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // ignore repeated clicks in quick succession
                long now = System.currentTimeMillis();
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                // Uses the same mLastClickTime as the button, so a tap on either one blocks the
                // other for 500 ms.
                if (mListener.onIsActiveUserDisabled()) {
                    Snackbar.make(getView().findViewById(R.id.layout), "The active user is disabled.", Snackbar.LENGTH_LONG).show();
                } else {
                    mListener.onCreateNewTakeFiveClicked();
                }
            }
        });

        // Starts with the list and button shown; the empty panel appears only after a loaded or
        // changed list turns out to be empty.
        showEmptyView(false, emptyRecyclerView, recyclerView, fab);

        return view;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called once the view exists, so the host can call the display methods straight away;
        // they look up views through getView().
        mListener.onViewCreated(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference after detach so the fragment does not keep the activity
        // reachable.
        mListener = null;
    }

    // ==================== OnFragmentInteractionListener

    public interface OnFragmentInteractionListener {

        // ==================== state machine change states

        void onViewCreated(TakeFivesFragment view);

        // ==================== state machine transition events

        void onCreateNewTakeFiveClicked();

        /**
         * Receives the form's id string, not the form object.
         */
        void onCompletedFormClicked(String completedFormId);

        /**
         * Receives the adapter position of the swiped row; the host decides what gets deleted.
         */
        void onCompletedFormSwipedForDeletion(int position);

        /**
         * Checked before every start request; true shows a message instead of starting.
         */
        boolean onIsActiveUserDisabled();
    }

    // ==================== internals

    private void showEmptyView(boolean show, EmptyRecyclerView emptyRecyclerView, RecyclerView recyclerView, FloatingActionButton fab) {
        // Switches the list and button together against the empty panel, so only one of the two
        // states is visible.
        if (show) {
            recyclerView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            emptyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            emptyRecyclerView.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // Example: index 0 with username "user1" gives "Take Fives - user1", and -1 gives plain
        // "Take Fives".
        if (mActiveUserIndex != -1) {
            toolbar.setTitle("Take Fives - " + mUsers.get(mActiveUserIndex).username);
        } else {
            toolbar.setTitle("Take Fives");
        }
    }

    // ==================== to handle clicks

    public void onItemClicked(CompletedForm completed_form) {
        // Passes only the form's id up to the host.
        mListener.onCompletedFormClicked(completed_form.id);
    }

    // ==================== ITakeFivesView

    public void displayTakeFives(ArrayList<CompletedForm> completed_forms) {
        // Must be called only while the view exists, since getView() is dereferenced; the same
        // holds for the other display and notify methods.
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recycler);
        TakeFivesFragmentRecyclerViewAdapter adapter = (TakeFivesFragmentRecyclerViewAdapter)recyclerView.getAdapter();
        // Stores the caller's own list rather than a copy, so later host changes to that list are
        // what the notify methods report.
        adapter.mValues = completed_forms;
        adapter.notifyDataSetChanged();
        EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)getView().findViewById(R.id.emptyView);
        FloatingActionButton fab = (FloatingActionButton)getView().findViewById(R.id.fab);
        showEmptyView(adapter.mValues.size() == 0, emptyRecyclerView, recyclerView, fab);
    }

    public void notifyCompletedFormItemInserted(int position) {
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recycler);
        TakeFivesFragmentRecyclerViewAdapter adapter = (TakeFivesFragmentRecyclerViewAdapter)recyclerView.getAdapter();
        // Expects the new form to be in the adapter's list at this position already; scrolling
        // then brings it into view.
        adapter.notifyItemInserted(position);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        layoutManager.scrollToPosition(position);
        EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)getView().findViewById(R.id.emptyView);
        FloatingActionButton fab = (FloatingActionButton)getView().findViewById(R.id.fab);
        showEmptyView(adapter.mValues.size() == 0, emptyRecyclerView, recyclerView, fab);
    }

    public void notifyCompletedFormItemChanged(int position) {
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recycler);
        TakeFivesFragmentRecyclerViewAdapter adapter = (TakeFivesFragmentRecyclerViewAdapter)recyclerView.getAdapter();
        // An edit does not change the count, so no empty check is needed here.
        adapter.notifyItemChanged(position);
    }

    public void notifyCompletedFormDataSetChanged() {
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recycler);
        TakeFivesFragmentRecyclerViewAdapter adapter = (TakeFivesFragmentRecyclerViewAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)getView().findViewById(R.id.emptyView);
        FloatingActionButton fab = (FloatingActionButton)getView().findViewById(R.id.fab);
        showEmptyView(adapter.mValues.size() == 0, emptyRecyclerView, recyclerView, fab);
    }

    @Override
    public void displayUsers4(ArrayList<User> users, int activeUserIndex) {
        // Keeps the caller's list; the index must point into it.
        mUsers = users;
        mActiveUserIndex = activeUserIndex;
        updateTitle();
    }

    @Override
    public void notifyActiveUserChanged4(int activeUserIndex) {
        mActiveUserIndex = activeUserIndex;
        updateTitle();
    }
}
