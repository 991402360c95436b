/*
 * Abstract help screen with a primary action button, a toggle button, a hint view and a navigation
 * view. Subclasses supply the layout and locate each view. onCreateView caches them and then calls
 * setupViews, which wires clicks to a HelpUiListener. The toggle state lives in the listener, not
 * in the fragment. setBrightness reads that state to choose the screen brightness and the colour
 * scheme.
 */
package app.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnevio.facesdk.view.NotificationTextView;

import logging.Logger;

public abstract class HelpUiFragment extends BaseUiFragment<HelpUiFragment.HelpUiListener> {
    /**
     * All four fields are assigned in onCreateView; setters called before then return silently.
     */
    private View primaryButton;
    private View secondaryButton;
    private TextView hintView;
    /**
     * This holds whatever findNavigationButton returns, so setExtraVisibility shows or hides the
     * navigation button.
     */
    private View extraView;

    public abstract View findSecondaryButton(final View rootView);

    public abstract View findPrimaryButton(final View rootView);

    public abstract TextView findHintView(final View rootView);

    public abstract int getLayoutId();

    /**
     * Subclasses override this to lay out against the given rectangle; the base does nothing.
     */
    public void applyRectBounds(final RectF rect) {
    }

    /**
     * The new state is only reported here; the listener decides what isChecked returns afterwards.
     */
    public void notifyToggle(final boolean checked) {
        if (listener != null) {
            listener.onToggleChanged(checked);
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    /**
     * This is a hook for subclass recolouring; it is called at the end of setBrightness.
     */
    public void applyColorScheme(final boolean lensOn) {
    }

    public void setPrimaryEnabled(final boolean isEnabled) {
        if (primaryButton == null) return;

        primaryButton.setEnabled(isEnabled);
    }

    public void setPrimaryVisibility(final int visibility) {
        if (primaryButton == null) return;

        primaryButton.setVisibility(visibility);
    }

    public void setExtraVisibility(final int visibility) {
        if (extraView == null) return;
        extraView.setVisibility(visibility);
    }

    public void setSecondaryVisibility(final int visibility) {
        if (secondaryButton == null) return;
        secondaryButton.setVisibility(visibility);
    }

    public void setHintText(final String text) {
        if (hintView == null) return;

        // A NotificationTextView manages its own display. A plain TextView gets the text and is
        // made visible.
        if (hintView instanceof NotificationTextView) {
            ((NotificationTextView) hintView).setHintText(text);
        } else {
            hintView.setText(text);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    public void clearHintText() {
        if (hintView == null) return;

        // This mirrors setHintText: a plain TextView is emptied and removed from layout with GONE.
        if (hintView instanceof NotificationTextView) {
            ((NotificationTextView) hintView).setHintText(null);
        } else {
            hintView.setText(null);
            hintView.setVisibility(View.GONE);
        }
    }

    public void setBrightness(final float brightness) {
        // Without a listener, neither the window brightness nor the colour scheme is changed.
        if (listener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // When the toggle is on, full brightness (1.0) overrides the requested value.
            // Otherwise the given value is applied, where a negative value means the system
            // default.
            params.screenBrightness = listener.isChecked() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : brightness;
            activity.getWindow().setAttributes(params);
        }

        // This still runs when no activity is available, so colours follow the toggle even if the
        // window is untouched.
        applyColorScheme(listener.isChecked());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // The find calls must precede setupViews, because setupViews reads the cached fields.
        final View view = inflater.inflate(getLayoutId(), container, false);
        if (view != null) {
            primaryButton = findPrimaryButton(view);
            secondaryButton = findSecondaryButton(view);
            hintView = findHintView(view);
            extraView = findNavigationButton(view);
        }

        setupViews(view);
        return view;
    }

    @Override
    public void setupViews(final View rootView) {
        // The base class attaches the navigation click first; here the primary and toggle buttons
        // are wired.
        super.setupViews(rootView);
        if (primaryButton != null) {
            primaryButton.setOnClickListener(v -> handleClick(v));
        }

        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(v -> onToggleClick(v));
        }

        if (hintView != null) {
            // The hint starts hidden and is shown by setHintText.
            hintView.setVisibility(View.GONE);
        }

        Bundle args = getArguments();
        if (args != null) {
            // The optional "showHelpTextAnimation" argument defaults to false, and only a
            // NotificationTextView hint receives it.
            boolean showAnim = args.getBoolean("showHelpTextAnimation", false);
            if (hintView == null || !(hintView instanceof NotificationTextView))
                return;

            ((NotificationTextView) hintView).setShowBlinkingAnimation(showAnim);
        }
    }

    private void handleClick(final View v) {
        if (listener != null) {
            listener.onHelpPrimaryAction();
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    private void onToggleClick(final View v) {
        if (listener != null) {
            // The requested state is the inverse of the listener's current state. For example,
            // isChecked true leads to notifyToggle(false).
            notifyToggle(!listener.isChecked());
        } else {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        }
    }

    /**
     * The host activity implements this; isChecked is the single source of the toggle state.
     */
    public interface HelpUiListener extends UiListener {
        void onHelpPrimaryAction();

        void onToggleChanged(final boolean checked);

        boolean isChecked();
    }
}
