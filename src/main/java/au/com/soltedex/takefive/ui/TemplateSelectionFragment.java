/*
 * Lists form templates to choose from, with a toolbar back arrow, for a host activity that
 * implements OnFragmentInteractionListener. After its view is built it tells the host through
 * onViewCreated, and the host then fills the list through displayTemplates. A chosen template id
 * goes up to the host through onTemplateSelected. The back arrow goes through the activity's back
 * handling behind a 500 ms click guard.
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
import au.com.soltedex.takefive.data.model.FormTemplate;

import java.util.ArrayList;

public class TemplateSelectionFragment extends Fragment implements ITemplateSelectionForm {

    // ==================== constants

    private static final long CLICK_TIME_INTERVAL = 500;

    // ==================== class methods

    public static TemplateSelectionFragment newInstance() {
        return new TemplateSelectionFragment();
    }

    // ==================== properties

    private long mLastClickTime = System.currentTimeMillis();

    private OnFragmentInteractionListener mListener;

    // ==================== lifecycle etc

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host cannot receive the fragment's events.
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
        ConstraintLayout view = (ConstraintLayout)inflater.inflate(R.layout.fragment_template_selection, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // ignore repeated clicks in quick succession
                long now = System.currentTimeMillis();
                // Taps less than 500 ms after the last accepted one are dropped, so a double tap
                // does not go back twice; the timer starts at construction, so early taps are
                // dropped as well.
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                // Uses the activity's back handling, so leaving this screen behaves like pressing
                // Back.
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this fragment, and its list stays empty until displayTemplates runs.
        recyclerView.setAdapter(new TemplateSelectionFragmentRecyclerViewAdapter(TemplateSelectionFragment.this));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets the host supply templates now that getView() returns the inflated layout.
        mListener.onViewCreated(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // ==================== OnFragmentInteractionListener

    public interface OnFragmentInteractionListener {

        // ==================== state machine change states

        void onViewCreated(TemplateSelectionFragment view);

        // ==================== state machine transition events

        void onTemplateSelected(int formTemplateId);
    }

    // ==================== click handling

    void onTemplateSelected(int formTemplateId) {
        // Package-private; passes the template id to the host unchanged.
        mListener.onTemplateSelected(formTemplateId);
    }

    // ==================== ITemplateSelectionForm

    @Override
    public void displayTemplates(ArrayList<FormTemplate> formTemplates) {
        // Requires the view to exist, since getView() is dereferenced.
        RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.recycler);
        TemplateSelectionFragmentRecyclerViewAdapter adapter = (TemplateSelectionFragmentRecyclerViewAdapter)recyclerView.getAdapter();
        // Keeps the caller's own list; this screen has no empty-state panel, so an empty list just
        // shows no rows.
        adapter.mValues = formTemplates;
        adapter.notifyDataSetChanged();
    }
}
