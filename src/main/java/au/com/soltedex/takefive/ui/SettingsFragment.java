/*
 * Builds the settings tab as a vertical list whose adapter is handed this fragment, and runs the
 * three support actions (email, store rating, privacy policy) as system intents. The host is held
 * as mListener from onAttach to onDetach and is told once the view exists, so it can push the user
 * list and active index in through the two ISettingsView methods. Those two methods only store
 * what they get; nothing on screen is redrawn from them here.
 */
package au.com.soltedex.takefive.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.User;

import java.util.ArrayList;

/**
 * The settings tab: the app's version and the support rows. The host activity must implement
 * OnFragmentInteractionListener, and onAttach throws otherwise.
 */
public class SettingsFragment extends Fragment implements ISettingsView {

    // ==================== class methods

    /**
     * The two strings name the instance for the caller; the fragment itself keeps neither.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        return new SettingsFragment();
    }

    // ==================== properties

    private OnFragmentInteractionListener mListener;

    /**
     * Starts as an empty list, so reads made before displayUsers3 runs see no users rather than
     * null.
     */
    public ArrayList<User> mUsers = new ArrayList<>();

    /**
     * -1 means no active user. The title stays "Settings" whichever user is active.
     */
    public int mActiveUserIndex = -1;

    // ==================== lifecycle etc

    @Override
    public void onAttach(Context context) {
        // The Fragment contract needs super.onAttach before the context is used.
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is built with 0 and this fragment and is set once per view creation, so a
        // recreated view gets a new adapter.
        recyclerView.setAdapter(new SettingsFragmentRecyclerViewAdapter(0, this));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onAttach has always run before this and onDetach only after it, so mListener is set
        // here; the host is told only once the view hierarchy exists.
        mListener.onViewCreated(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to the activity.
        mListener = null;
    }

    // ==================== OnFragmentInteractionListener

    public interface OnFragmentInteractionListener {

        void onViewCreated(SettingsFragment fragment);
    }

    // ==================== to handle clicks

    public void onListFragmentInteractionEmail() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@safetyforms.example")));
    }

    public void onListFragmentInteractionRate() {
        // The package name comes from the host activity, so this only works while the fragment is
        // attached; the market scheme with that id points the store at this app's own page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
    }

    public void onListFragmentInteractionPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://safetyforms.example/privacy-policy/")));
    }

    // ==================== ISettingsView

    @Override
    public void displayUsers3(ArrayList<User> users, int activeUserIndex) {
        // Stored by reference, like the other tabs keep theirs.
        mUsers = users;
        // Only the index is kept; the list rows are not refreshed from it here.
        mActiveUserIndex = activeUserIndex;
    }

    @Override
    public void notifyActiveUserChanged3(int activeUserIndex) {
        mActiveUserIndex = activeUserIndex;
    }
}
