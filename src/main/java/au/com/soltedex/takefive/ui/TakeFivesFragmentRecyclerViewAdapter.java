/*
 * Binds a list of completed forms to RecyclerView rows that show each form's summary, completion
 * date and glyph, and passes row taps to the owning TakeFivesFragment. The fragment replaces
 * mValues directly and calls the notify methods itself. Stable ids come from hashing each form's
 * id string, so RecyclerView can keep track of rows across full data-set changes.
 */
package au.com.soltedex.takefive.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.data.model.CompletedForm;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TakeFivesFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // ==================== constants

    private static final long CLICK_TIME_INTERVAL = 500;

    // ==================== properties

    public ArrayList<CompletedForm> mValues = new ArrayList<>();

    private final TakeFivesFragment mListener;

    /**
     * SipHash-2-4, used only in getItemId to turn form ids into 64-bit item ids.
     */
    private HashFunction mHashFunction = Hashing.sipHash24();

    /**
     * One timer for all rows: a tap on any row within 500 ms of the last accepted tap, on any row,
     * is dropped.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * The pattern gives weekday and month abbreviations, a two-digit day, a four-digit year and
     * 24-hour time, in the default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");

    // ==================== lifecycle etc

    public TakeFivesFragmentRecyclerViewAdapter(TakeFivesFragment listener) {
        mListener = listener;
        // Makes RecyclerView use getItemId below to match rows to items across changes.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recycler_view_item, parent, false);
        return new RecyclerViewViewHolderItem<CompletedForm>(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewViewHolderItem<CompletedForm> completedFormHolder = (RecyclerViewViewHolderItem<CompletedForm>) holder;
        // mItem is reset on every bind, so the click handler reads whichever form the holder shows
        // at the moment of the tap.
        completedFormHolder.mItem = mValues.get(position);
        completedFormHolder.mTitleTextView.setText(completedFormHolder.mItem.summary);
        completedFormHolder.mSubTitleTextView.setText(simpleDateFormat.format(completedFormHolder.mItem.completionDate));
        completedFormHolder.mGlyph.setImageDrawable(completedFormHolder.mItem.getGlyph());

        // set up the view
        completedFormHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks in quick succession
                long now = System.currentTimeMillis();
                if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                mListener.onItemClicked(completedFormHolder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public long getItemId(int position) {
        // Hashes the id's UTF-16 characters and takes a long; equal id strings always give equal
        // item ids.
        return mHashFunction.hashUnencodedChars(mValues.get(position).id).asLong();
    }
}
