/*
 * Shows a fixed information panel built from an empty-state view given an icon, two lines of text
 * and a button label. When that view is tapped, it opens the app's web site in whichever app
 * handles web links.
 */
package au.com.soltedex.takefive.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.com.soltedex.takefive.R;
import au.com.soltedex.takefive.ui.widget.EmptyRecyclerView;

/**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
 * A fragment showing information about the app with a button that opens its web site.
 **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

public class InformationFragment extends Fragment {

    /**
     * Starts at construction time, so taps within the first 500 ms after creation are ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    /**
     * Window in milliseconds. A tap 300 ms after the last accepted one is dropped; a tap 500 ms or
     * more after it is accepted.
     */
    private static final long CLICK_TIME_INTERVAL = 500;

    @SuppressWarnings("unused")
    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    /**. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** *
     * Information Fragment Constructor
     **. ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **/

    public InformationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);

        // All of the panel's content is set here in code.
        EmptyRecyclerView view = rootView.findViewById(R.id.emptyView);
        view.setImage(getActivity().getDrawable(R.drawable.ic_grey_baseline_navigation_information));
        view.setText1("This App Can Do Much More!");
        view.setText2("If you would like to use this app with a custom 'take five' form or report on the data entered by your workforce then read more on our web site");
        view.setButtonText("safetyforms.example");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentClickTime;
                // ACTION_VIEW with an https URI lets the system choose the app that opens the
                // page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://safetyforms.example/"));
                startActivity(intent);
            }
        });
        return rootView;
    }
}
