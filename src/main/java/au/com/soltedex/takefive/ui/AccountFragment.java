/*
 * Screen for adding an account or editing one. The user id in the arguments picks the mode, and -1
 * or no arguments means add. The hosting activity must implement OnFragmentInteractionListener.
 * The fragment hands it every action, and in edit mode it receives the stored user back through
 * displayUser. Pressing done runs a chain: a local duplicate check (add mode only), then server
 * validation, then downloading and applying updates. Each step reports progress into one shared
 * ProgressDialog, and the screen closes only when the last step succeeds. A 500 ms debounce,
 * shared by the back arrow and the done item, ignores rapid repeated taps.
 */
package au.com.soltedex.takefive.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;

import com.google.android.material.snackbar.Snackbar;

public class AccountFragment extends Fragment implements MenuItem.OnMenuItemClickListener, IAccountView {
    /**
     * Bundle key for the user id, written by newInstance(int) and read in onCreate.
     */
    private static final String ARG_PARAM_USER_ID = "ARG_PARAM_CREATE_MODE";
    private int mUserId = -1;   // -1 means create mode
    /**
     * Copy of the user shown in edit mode, set by displayUser. doneClicked reads its id, so
     * displayUser must run before done is pressed.
     */
    private User mOriginalUser = null;

    private OnFragmentInteractionListener mListener;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private TextView mNotesEditText;

    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * Starts at creation time, so taps in the first 500 ms after the fragment is created are
     * ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }
    /**
     * Edit mode. The id goes into the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static AccountFragment newInstance(int userId) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mUserId stays -1, which means add mode.
            mUserId = getArguments().getInt(ARG_PARAM_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Taps at t and t+300 ms: the second is dropped. A tap at t+600 ms passes.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL){
                    return;
                }
                mLastClickTime = now;

                Utils.hideTheKeyboard(AccountFragment.this);
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(mUserId == -1 ? "Add Account" : "Update Account");
        toolbar.inflateMenu(R.menu.account);
        // Only the first menu item gets this listener, and onMenuItemClick acts only on
        // account_done.
        toolbar.getMenu().getItem(0).setOnMenuItemClickListener(this);
        mUsernameEditText = (EditText)view.findViewById(R.id.editUsername);
        mPasswordEditText = (EditText)view.findViewById(R.id.editPassword);
        mNotesEditText = (TextView)view.findViewById(R.id.editNotes);

        // The notes view is shown only when adding.
        if (mUserId != -1) mNotesEditText.setVisibility(View.GONE);

        return view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.account_done: {
                long now = System.currentTimeMillis();
                // Shares mLastClickTime with the back arrow, so done pressed within 500 ms of a
                // back tap is ignored, and the reverse also holds.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL){
                    return true;
                }
                mLastClickTime = now;
                doneClicked();
                return true;
            }
        }
        return super.onContextItemSelected(item);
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the activity the view exists. The edit overload also carries the id.
        if (mUserId == -1) {
            mListener.onViewCreated(this);
        }
        else {
            mListener.onViewCreated(this, mUserId);
        }
    }

    private void doneClicked() {
        Utils.hideTheKeyboard(this);

        User user = new User();
        // Starts as -1 and is replaced by the original id in edit mode.
        user.id = -1;
        user.username = mUsernameEditText.getText().toString();
        user.password = mPasswordEditText.getText().toString();

        // Created but not shown here. The first onProgress call shows it, and an error or final
        // success dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Only add mode checks for a local duplicate. Edit mode goes straight to validation.
        if (mUserId == -1) {
            // Validate user does not exist locally.
            if (mListener.onValidateUserDoesNotExistLocally(user)) {
                // Validate user with web service.
                validateUser(user, progressDialog);
            } else {
                // User is already added.  Display error and exit.
                Snackbar.make(getView().findViewById(R.id.layout), "'" + user.username + "' already exists.", Snackbar.LENGTH_LONG).show();
            }
        }
        else {
            // Needs displayUser to have run already, or mOriginalUser is still null.
            user.id = mOriginalUser.id;
            validateUser(user, progressDialog);
        }
    }

    void validateUser(final User user, final ProgressDialog progressDialog) {
        // Successful validation leads straight into downloading updates. The same dialog is reused
        // and stays open between the two steps.
        final IMainPresenter.IListener listener = new IMainPresenter.IListener() {

            @Override
            public void onResponse(Object o, Object param2, Object param3, Object param4, Object param5) {
                downloadAndApplyUpdates(user, progressDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                // An error can arrive before any progress call, so the dialog is dismissed only if
                // it is showing.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Snackbar.make(getView().findViewById(R.id.layout), error, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(String message) {
                if (!progressDialog.isShowing()) progressDialog.show();
                progressDialog.setMessage(message);
            }
        };

        mListener.onValidateUser(user, listener);
    }

    /**
     * Last step of the chain. Success dismisses the dialog and leaves this screen through the back
     * action.
     */
    void downloadAndApplyUpdates(final User user, final ProgressDialog progressDialog) {
        final IMainPresenter.IListener listener = new IMainPresenter.IListener() {

            @Override
            public void onResponse(Object o, Object param2, Object param3, Object param4, Object param5) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                getActivity().onBackPressed();
            }

            @Override
            public void onErrorResponse(String error) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                Snackbar.make(getView().findViewById(R.id.layout), error, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(String message) {
                if (!progressDialog.isShowing()) progressDialog.show();
                progressDialog.setMessage(message);
            }
        };

// Start download process.
        mListener.onDownloadAndApplyUpdates(user, listener);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onViewCreated(AccountFragment fragment);
        void onViewCreated(AccountFragment fragment, int userId);
        boolean onValidateUserDoesNotExistLocally(User user);
        void onValidateUser(User user, final IMainPresenter.IListener listener);
        void onDownloadAndApplyUpdates(User user, final IMainPresenter.IListener listener);
    }

    @Override
    public void displayUser(User user) {
        // Fills the fields, then keeps a separate User copy that later typing does not change.
        mUsernameEditText.setText(user.username);
        mPasswordEditText.setText(user.password);

// Store original object.
        mOriginalUser = new User();
        mOriginalUser.id = user.id;
        mOriginalUser.username = user.username;
        mOriginalUser.password = user.password;
    }
}
