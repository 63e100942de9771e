/*
 * Shows one form as a scrolling list of views and saves what the user enters through the hosting
 * activity. It starts from either a template id or a completed form id held in its arguments. Once
 * its view exists it passes itself and that id to the host's listener, and the form appears when
 * one of the two displayForm methods is called on it. displayForm builds the form's data items and
 * views, fills the list and, when editing is allowed, adds the toolbar menu. The menu actions read
 * every data item back into JSON and ask the listener to insert a new completed form or update the
 * existing one, as final or draft.
 */
package au.com.soltedex.takefive.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.BuildConfig;
import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.CompletedForm;
import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.IDataItem;
import au.com.soltedex.takefive.data.model.Model;
import au.com.soltedex.takefive.ui.utils.FormDataAndGUIPair;
import au.com.soltedex.takefive.ui.utils.InstantiatedFormTemplateFactory;
import au.com.soltedex.takefive.ui.widget.NestedRecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
 * A {@link Fragment} subclass.
 * Activities containing this fragment MUST implement the
 * {@link FormFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FormFragment#newInstance(int)} or {@link FormFragment#newInstance(String)}
 * factory method to create an instance of this fragment.
 **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

public class FormFragment extends Fragment implements IFormView, MenuItem.OnMenuItemClickListener {
    
    /**
     * Argument keys. onCreate reads only one of them and tries the template id first, so a bundle
     * holding both is treated as a new form from a template.
     */
    private static final String ARG_PARAM_FORM_TEMPLATE_ID = "ARG_PARAM_FORM_TEMPLATE_ID";
    private static final String ARG_PARAM_COMPLETED_FORM_ID = "ARG_PARAM_COMPLETED_FORM_ID";
    
    /**
     * Set in onAttach and cleared in onDetach. Every save and the view-created call go through it,
     * so they need the fragment to be attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Null until a displayForm call. It holds the data items read by the save actions and the
     * views shown in the list.
     */
    private FormDataAndGUIPair mFormDataAndGUIPair;
    /**
     * One timestamp shared by the back arrow and both save actions, so an accepted tap on any of
     * them blocks all three for CLICK_TIME_INTERVAL. It starts at construction time, so taps in
     * the first 500 ms after the fragment is created are ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Debounce window in milliseconds. With a last accepted tap at 1000, a tap at 1300 (gap 300)
     * is dropped. A tap at 1500 or later (gap 500 or more) is accepted and becomes the new
     * reference.
     */
    private static final long CLICK_TIME_INTERVAL = 500;
    /**
     * -1 means no template id was given, and onViewCreated then uses mCompletedFormId instead. A
     * template id of -1 passed to newInstance(int) is therefore treated the same way.
     */
    private int mFormTemplateId = -1;
    private String mCompletedFormId = null;
    
    /**
     * The framework recreates fragments through this no-argument constructor, so the ids must
     * travel in the arguments bundle set by newInstance.
     */
    public FormFragment() {
    }
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FormFragment.
     */
    public static FormFragment newInstance(int formTemplateId) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_FORM_TEMPLATE_ID, formTemplateId);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Opens an existing completed form. No template id is stored, so mFormTemplateId stays -1.
     */
    public static FormFragment newInstance(String completedFormId) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_COMPLETED_FORM_ID, completedFormId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other context fails here, at attach
        // time, rather than at the first save.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, both ids keep their defaults and onViewCreated passes a null
        // completed form id.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM_FORM_TEMPLATE_ID)) {
                mFormTemplateId = getArguments().getInt(ARG_PARAM_FORM_TEMPLATE_ID);
            }
            else if (getArguments().containsKey(ARG_PARAM_COMPLETED_FORM_ID)) {
                mCompletedFormId = getArguments().getString(ARG_PARAM_COMPLETED_FORM_ID);
            }
            else {
                // Arguments that are present but hold neither key are rejected.
                throw new AssertionError(false);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_white_baseline_arrow_back_24px);
        // Back arrow handler: it is debounced like the menu actions, hides the keyboard first,
        // then sends the activity a back press.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentClickTime;
                Utils.hideTheKeyboard(FormFragment.this);
                FormFragment.this.getActivity().onBackPressed();
            }
        });
        // The layout's recycler must be a NestedRecyclerView or this cast fails.
        RecyclerView recyclerView = (NestedRecyclerView) view.findViewById(R.id.recycler);
        // Set the adapter
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list so the list always has this adapter. Both displayForm methods
        // fetch and cast it, then swap in the form's views.
        recyclerView.setAdapter(new FormFragmentRecyclerViewAdapter(new ArrayList<View>()));
        return view;
    }
    
    /**
     * This is only called after a form has been displayed, so the save actions cannot be clicked
     * before mFormDataAndGUIPair is set. getItem(0) assumes the submit item comes first in the
     * form menu; the draft action (999999) follows it.
     */
    private void createMenu() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.form);
        toolbar.getMenu().getItem(0).setOnMenuItemClickListener(this);
        // The draft item is added in code with id 999999, which onMenuItemClick matches next to
        // R.id.form_submit.
        toolbar.getMenu().add(Menu.NONE, 999999, Menu.NONE, "Save Draft").setOnMenuItemClickListener(this);
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both cases build the same payload; only the draft flag passed to the listener differs.
        switch (item.getItemId()) {
            case R.id.form_submit: {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return true;
                }
                mLastClickTime = currentClickTime;
                // Convert the data into json.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                for (IDataItem dataItem : mFormDataAndGUIPair.InstantiatedFormTemplate.dataItems)
                    map.put(dataItem.getId(), dataItem.getValue());
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                String data = gson.toJson(map);
                // The summary is the value of summaryDataItem, sent alongside the full JSON.
                String summary = mFormDataAndGUIPair.InstantiatedFormTemplate.summaryDataItem.getValue();
                // A fragment opened from a completed form updates that record, including when it
                // is saved as a draft again. One opened from a template calls insert on every
                // save, because mCompletedFormId stays null.
                if (mCompletedFormId != null)
                    mListener.updateCompletedForm(mCompletedFormId, data, summary, mFormDataAndGUIPair.InstantiatedFormTemplate.formTemplate.id, false);
                else
                    mListener.insertCompletedForm(data, summary, mFormDataAndGUIPair.InstantiatedFormTemplate.formTemplate.id, false);
                return true;
            }
            // This does the same save as form_submit, except that draft is passed as true.
            case 999999: {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return true;
                }
                mLastClickTime = currentClickTime;
                // Convert the data into json.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                for (IDataItem dataItem : mFormDataAndGUIPair.InstantiatedFormTemplate.dataItems)
                    map.put(dataItem.getId(), dataItem.getValue());
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                String data = gson.toJson(map);
                String summary = mFormDataAndGUIPair.InstantiatedFormTemplate.summaryDataItem.getValue();
                if (mCompletedFormId != null)
                    mListener.updateCompletedForm(mCompletedFormId, data, summary, mFormDataAndGUIPair.InstantiatedFormTemplate.formTemplate.id, true);
                else
                    mListener.insertCompletedForm(data, summary, mFormDataAndGUIPair.InstantiatedFormTemplate.formTemplate.id, true);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, which both displayForm methods need because they look up the
        // toolbar and list through getView().
        if (mFormTemplateId != -1)
            mListener.onViewCreated(this, mFormTemplateId);
        else
            mListener.onViewCreated(this, mCompletedFormId);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference taken in onAttach.
        mListener = null;
    }
    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        
        /**
         * Called from onViewCreated with whichever id the arguments supplied; only one overload is
         * called per view.
         */
        void onViewCreated(FormFragment fragment, int formTemplateId);
        
        void onViewCreated(FormFragment fragment, String completedFormId);
        
        /**
         * data is a pretty-printed JSON object mapping data item id to value, and summary is the
         * summary item's value. draft is true only from the Save Draft item.
         */
        void insertCompletedForm(String data, String summary, int formTemplateId, boolean draft);
        
        /**
         * Used instead of insert when the fragment was opened with a completed form id.
         */
        void updateCompletedForm(String completedFormId, String data, String summary, int formTemplateId, boolean draft);
    }
    
    @Override
    public void displayForm(FormTemplate formTemplate, HashMap<String, String> preferences) {
        // The adapter must be the FormFragmentRecyclerViewAdapter set in onCreateView.
        FormFragmentRecyclerViewAdapter adapter = (FormFragmentRecyclerViewAdapter) ((RecyclerView) getView().findViewById(R.id.recycler)).getAdapter();
        // Builds data items and views from the template, passing the preferences to the factory.
        // mFormDataAndGUIPair is replaced on each call.
        mFormDataAndGUIPair = InstantiatedFormTemplateFactory.createInstantiatedFormTemplate(formTemplate, preferences, getContext());
        ((Toolbar) getView().findViewById(R.id.toolbar)).setTitle(formTemplate.name);
        // A template whose minimumAppVersionCode exceeds BuildConfig.VERSION_CODE is not shown.
        // No views are added and no menu is created, so nothing can be saved, and OK leaves the
        // screen.
        if (BuildConfig.VERSION_CODE < mFormDataAndGUIPair.InstantiatedFormTemplate.minimumAppVersionCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unsupported Form");
            builder.setMessage("'" + formTemplate.name + "' is not supported on this version of the app. Please upgrade to the latest version of the app.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int which) {
                    FormFragment.this.getActivity().onBackPressed();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // Swapping the adapter's list and notifying redraws every row. createMenu follows, so
            // the save items exist only once the data items do.
            adapter.mValues = mFormDataAndGUIPair.Views;
            adapter.notifyDataSetChanged();
            createMenu();
        }
    }
    
    @Override
    public void displayForm(CompletedForm completedForm) {
        FormFragmentRecyclerViewAdapter adapter = (FormFragmentRecyclerViewAdapter) ((RecyclerView) getView().findViewById(R.id.recycler)).getAdapter();
        // Rebuilds the form from the stored template with no preferences, then overwrites each
        // item's value from the saved JSON.
        mFormDataAndGUIPair = InstantiatedFormTemplateFactory.createInstantiatedFormTemplate(completedForm.formTemplate, null, getContext());
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        // completedForm.data is parsed as a flat string-to-string map, the same shape the save
        // actions write.
        Map<String, String> formData = gson.fromJson(completedForm.data, type);
        for (IDataItem dataItem : mFormDataAndGUIPair.InstantiatedFormTemplate.dataItems) {
            // An item whose id is absent from the saved JSON gets null.
            dataItem.setValue(formData.get(dataItem.getId()));
            // Any state other than draft locks every item, making the form read-only.
            if (completedForm.completedFormStateId != Model.CompletedFormState.draft.getValue())
                dataItem.setIsEditable(false);
        }
        adapter.mValues = mFormDataAndGUIPair.Views;
        adapter.notifyDataSetChanged();
        ((Toolbar) getView().findViewById(R.id.toolbar)).setTitle(completedForm.formTemplate.name);
        // Only drafts get the save menu, so a submitted form can be viewed but not saved again.
        if (completedForm.completedFormStateId == Model.CompletedFormState.draft.getValue())
            createMenu();
    }
}
