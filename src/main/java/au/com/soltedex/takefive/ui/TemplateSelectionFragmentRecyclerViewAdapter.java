/*
 * Shows a list of FormTemplate objects in a RecyclerView, one row each, and reports a tapped row
 * to the TemplateSelectionFragment by the template's id. onCreateViewHolder inflates a row into a
 * generic holder. onBindViewHolder fills the row's title, subtitle and glyph from the template at
 * that position and attaches a click listener. Callers fill the public mValues list directly, and
 * it is read for both binding and count.
 */
package au.com.soltedex.takefive.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.FormTemplate;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link FormTemplate}.
 */
public class TemplateSelectionFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<FormTemplate> mValues = new ArrayList<>();
    /**
     * Starts at construction time, so a tap within 500 ms of creating the adapter is ignored. All
     * rows share this field, so an accepted tap on one row blocks taps on every row for the
     * interval.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 500;

    private final TemplateSelectionFragment mListener;

    public TemplateSelectionFragmentRecyclerViewAdapter(TemplateSelectionFragment listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout constraintLayout = (ConstraintLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recycler_view_item, parent, false);
        return new RecyclerViewViewHolderItem<FormTemplate>(constraintLayout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The unchecked cast holds because onCreateViewHolder only ever creates
        // RecyclerViewViewHolderItem.
        final RecyclerViewViewHolderItem<FormTemplate> templateHolder = (RecyclerViewViewHolderItem<FormTemplate>)holder;
        // The item is stored on the holder, and the listener reads it at click time rather than
        // capturing the position.
        templateHolder.mItem = mValues.get(position);
        templateHolder.mTitleTextView.setText(templateHolder.mItem.name);
        templateHolder.mSubTitleTextView.setText(templateHolder.mItem.description);
        templateHolder.mGlyph.setImageDrawable(templateHolder.mItem.image3X);

        templateHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - mLastClickTime;

                // Taps at 1000 ms and 1300 ms give an elapsed time of 300, below 500, so the
                // second tap is dropped and mLastClickTime stays at 1000. A tap at 1600 then
                // passes, because the window counts from the last accepted tap.
                if(elapsedTime < CLICK_TIME_INTERVAL){
                    return;
                }

                mLastClickTime = currentClickTime;

                // Notify the fragment that a template has been selected.
                mListener.onTemplateSelected(templateHolder.mItem.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
}
