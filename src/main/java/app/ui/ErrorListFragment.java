/*
 * Screen that lists error messages for resource ids, one per line, each prefixed with a dash. It
 * supplies its layout and view ids to ToggleUiFragment, which inflates the layout and wires the
 * clicks. After that, it caches the error text view and tints the progress spinner.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import logging.Logger;
import res.ColorIds;
import res.FaceMessages;
import res.LayoutIds;
import res.ViewIds;

public final class ErrorListFragment extends ToggleUiFragment {
    public TextView errorTextView;

    @Override
    public View findSecondaryButton(View rootView) {
        return rootView.findViewById(ViewIds.SECONDARY_BUTTON);
    }

    @Override
    public View findContentView(View rootView) {
        return rootView.findViewById(ViewIds.CONTENT_VIEW);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.ERROR_LIST;
    }

    @Override
    public View findPrimaryButton(View rootView) {
        return rootView.findViewById(ViewIds.PRIMARY_BUTTON_ALT);
    }

    @Override
    public View findProgressView(View rootView) {
        return rootView.findViewById(ViewIds.PROGRESS_VIEW);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // The super call inflates the layout and wires the primary, secondary and navigation
        // clicks before the views below are looked up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        errorTextView = view.findViewById(ViewIds.ERROR_TEXT);
        ProgressBar pb = view.findViewById(ViewIds.PROGRESS_BAR);
        // The progress bar is expected in this layout; its spinner is recoloured with SRC_ATOP.
        pb.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(ColorIds.PROGRESS_TINT),
                PorterDuff.Mode.SRC_ATOP
        );
        return view;
    }

    @Override
    public View findNavigationButton(View rootView) {
        return rootView.findViewById(ViewIds.NAVIGATION_BUTTON);
    }

    @Override
    public void showErrorList(int[] errorList) {
        final StringBuilder sb = new StringBuilder();
        // A null list is replaced by two default messages, and an error is logged. An empty array,
        // by contrast, produces empty text.
        if (errorList == null) {
            errorList = new int[] {FaceMessages.ERROR_DEFAULT_1, FaceMessages.ERROR_DEFAULT_2};
            Logger.logError("Not defined error caught");
        }

        for (int code : errorList) {
            // Each code is resolved with getString. For example, codes A and B produce "- textA\n-
            // textB\n", with a trailing newline.
            sb.append(String.format("- %s\n", getString(code)));
        }
        // errorTextView is only set in onCreateView, so this must run after the view exists.
        errorTextView.setText(sb);
    }
}
