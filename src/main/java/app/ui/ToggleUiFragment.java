/*
 * Abstract screen with primary and secondary buttons that switches between a content view and a
 * second view used when errors are shown. Subclasses provide the layout and locate each view.
 * onCreateView inflates the layout and runs setupViews, which wires clicks to a ToggleUiListener
 * and caches the content and progress views for showContent and showErrors.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger;

public abstract class ToggleUiFragment extends BaseUiFragment<ToggleUiFragment.ToggleUiListener> {
    private View contentView;
    private View progressView;

    public abstract View findSecondaryButton(final View rootView);

    public abstract View findPrimaryButton(final View rootView);

    public abstract View findContentView(final View rootView);

    public abstract View findProgressView(final View rootView);

    public abstract void showErrorList(final int[] errorList);

    public abstract int getLayoutId();

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        // setupViews must run before showContent or showErrors, since it assigns the views those
        // methods use.
        setupViews(view);
        return view;
    }

    @Override
    public void setupViews(final View rootView) {
        super.setupViews(rootView);

        // Each button is optional; a null result simply gets no handler.
        View view = findPrimaryButton(rootView);
        if (view != null) {
            view.setOnClickListener(v -> handleClick(v));
        }
        view = findSecondaryButton(rootView);
        if (view != null) {
            view.setOnClickListener(v -> onSecondaryClick(v));
        }

        // These are used without null checks below, so subclasses must return real views here.
        contentView = findContentView(rootView);
        progressView = findProgressView(rootView);
    }

    private void handleClick(final View v) {
        if (listener != null) {
            listener.onPrimaryAction();
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    private void onSecondaryClick(final View v) {
        if (listener != null) {
            listener.onSecondaryAction();
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    public final void showContent() {
        // Only visibility changes here; the progress view stays in layout as INVISIBLE.
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    public final void showErrors(final int[] errorList) {
        // The subclass fills the error text first; then the content is hidden and the progress
        // view is shown.
        showErrorList(errorList);
        contentView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The host activity implements this to receive the two button actions.
     */
    public interface ToggleUiListener extends UiListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }
}
