/*
 * Lists the accounts and marks the active one, and a tap switches the active account. The hosting
 * activity must implement OnFragmentInteractionListener. Once the view exists, the activity is
 * asked to fill the list through displayUsers2. Each row tap from the adapter is forwarded through
 * onUserSelected with a listener that receives the new active index. The list data and active
 * index live in the adapter's public fields, which this fragment writes directly before notifying
 * the RecyclerView.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class AccountSelectionFragment extends Fragment implements IAccountSelectionForm {

    private static final long CLICK_TIME_INTERVAL = 500;

    private OnFragmentInteractionListener mListener;
    /**
     * Starts at creation time, so a back tap in the first 500 ms is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public AccountSelectionFragment() {
    }

    public static AccountSelectionFragment newInstance() {
        AccountSelectionFragment fragment = new AccountSelectionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout view = (ConstraintLayout)inflater.inflate(R.layout.fragment_account_selection, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - mLastClickTime < CLICK_TIME_INTERVAL){
                    return;
                }
                mLastClickTime = now;

                getActivity().onBackPressed();
            }
        });

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this fragment for click forwarding and for loading its tick drawables.
        // It stays empty until displayUsers2 runs.
        recyclerView.setAdapter(new AccountSelectionFragmentRecyclerViewAdapter(this));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter already exists when the activity calls
        // displayUsers2.
        mListener.onViewCreated(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the adapter with the tapped user's id.
     */
    void onUserSelected(int userId) {
        final IMainPresenter.IListener listener = new IMainPresenter.IListener() {
            @Override
            public void onResponse(Object newActiveUserIndex, Object param2, Object param3, Object param4, Object param5) {
                AccountSelectionFragmentRecyclerViewAdapter refreshAdapter =  (AccountSelectionFragmentRecyclerViewAdapter)((RecyclerView)getView().findViewById(R.id.recycler)).getAdapter();
                int oldActiveUserIndex = refreshAdapter.mActiveUserIndex;
                // The response object must be an Integer index. Only the old and new rows are
                // rebound: moving from row 0 to row 2 refreshes rows 0 and 2.
                refreshAdapter.mActiveUserIndex = (int)newActiveUserIndex;
                refreshAdapter.notifyItemChanged(oldActiveUserIndex);
                refreshAdapter.notifyItemChanged((int)newActiveUserIndex);
            }

            @Override
            public void onErrorResponse(String error) {
                Snackbar.make(getView().findViewById(R.id.layout), error, Snackbar.LENGTH_LONG).show();
            }

            // No progress is shown for switching accounts.
            @Override
            public void onProgress(String message) {
            }
        };

        mListener.onUserSelected(userId, listener);
    }

    @Override
    public void displayUsers2(ArrayList<User> users, int activeUserIndex) {
        // Replaces the adapter's list reference and active index, then rebinds every row.
        AccountSelectionFragmentRecyclerViewAdapter refreshAdapter =  ((AccountSelectionFragmentRecyclerViewAdapter)((RecyclerView)getView().findViewById(R.id.recycler)).getAdapter());
        refreshAdapter.mActiveUserIndex = activeUserIndex;
        refreshAdapter.mValues = users;
        refreshAdapter.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onViewCreated(AccountSelectionFragment fragment);
        void onUserSelected(int userId, final IMainPresenter.IListener listener);
    }
}
