/*
 * Base fragment that wires a subclass-supplied navigation button to a UiListener. The listener is
 * the hosting activity, bound in onAttach and cleared in onDetach. Clicks are forwarded to the
 * listener, or an error is logged when the activity does not implement the interface.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger;

public abstract class BaseUiFragment<T extends UiListener> extends Fragment {
    /**
     * This field is null before attach, after detach, and whenever the activity does not implement
     * UiListener; every caller checks it first.
     */
    public T listener;

    public abstract View findNavigationButton(View rootView);

    public void setupViews(final View rootView) {
        // Subclasses may return null here, in which case no click handler is installed.
        final View view = findNavigationButton(rootView);
        if (view != null) {
            view.setOnClickListener(v -> handleClick(v));
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onUiAction();
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    private void handleClick(final View v) {
        notifyListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity instanceof UiListener) {
            // This cast is unchecked against T. An activity that implements only UiListener is
            // still stored, and a mismatch would surface later at the typed call site.
            listener = (T)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach means later clicks log an error instead of calling
        // into a detached activity.
        listener = null;
    }
}
