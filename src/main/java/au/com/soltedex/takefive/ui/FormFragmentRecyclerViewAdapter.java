package au.com.soltedex.takefive.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows the views that InstantiatedFormTemplateFactory built for a form, one row each. Every row
 * has its own view type, so a row's view is never rebound to another row.
 */
public class FormFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<View> mValues;

    public FormFragmentRecyclerViewAdapter(ArrayList<View> values) {
        mValues = values;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(mValues.get(viewType)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
}
