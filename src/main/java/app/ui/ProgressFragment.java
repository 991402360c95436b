/*
 * Plain loading screen that inflates a progress layout and tints its spinner. It has no navigation
 * button, and its onCreateView does not call setupViews, so no clicks are wired.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

public final class ProgressFragment extends BaseUiFragment {
    @Override
    public View findNavigationButton(View rootView) {
        // Returning null means no click handler is installed even if setupViews is called.
        return null;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(LayoutIds.PROGRESS, container, false);
        // The spinner is recoloured with the shared progress tint using SRC_ATOP.
        ProgressBar pb = view.findViewById(ViewIds.PROGRESS_BAR);
        pb.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(ColorIds.PROGRESS_TINT),
                PorterDuff.Mode.SRC_ATOP
        );
        return view;
    }

}
