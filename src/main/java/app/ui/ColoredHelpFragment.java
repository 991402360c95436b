/*
 * Help screen that recolours its buttons and hint for a dark or light "lens" mode. It positions
 * the hint with a guideline derived from a rectangle. The base class's onCreateView calls the find
 * methods, which also cache the views into this class's own fields. Tinting and theming later read
 * those cached fields, so they only act after the view has been created.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class ColoredHelpFragment extends HelpUiFragment {
    /**
     * These fields are separate from the identically named private fields in HelpUiFragment; both
     * sets are filled by the same find calls.
     */
    private View primaryButton;
    private View secondaryButton;
    private View navigationButton;
    private TextView hintTextView;

    @Override
    public View findSecondaryButton(View rootView) {
        secondaryButton = rootView.findViewById(ViewIds.HELP_SECONDARY_BUTTON);
        return secondaryButton;
    }

    @Override
    public View findPrimaryButton(View rootView) {
        primaryButton = rootView.findViewById(ViewIds.HELP_PRIMARY_BUTTON);
        return primaryButton;
    }

    @Override
    public TextView findHintView(View rootView) {
        hintTextView = rootView.findViewById(ViewIds.HELP_TEXT);
        return hintTextView;
    }

    @Override
    public View findNavigationButton(View rootView) {
        navigationButton = rootView.findViewById(ViewIds.NAVIGATION_BUTTON);
        return navigationButton;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.HELP_COLORED;
    }

    @Override
    public void applyRectBounds(RectF rect) {
        View rootView = getView();
        // Before onCreateView or after the view is destroyed, the bounds are ignored.
        if (rootView == null) return;

        // the top edge is truncated to whole pixels before the offset is added
        int hintTextPosition = (int)((int) rect.top + 0.2D * rect.height());
        // The guideline is set that many pixels from the layout start. For example, a top of 100.7
        // and a height of 50 give 100 + 10.0 = 110.
        Guideline guideline = rootView.findViewById(ViewIds.HELP_GUIDELINE);
        if (guideline != null) {
            guideline.setGuidelineBegin(hintTextPosition);
        }
    }

    public int getBackgroundColor(boolean lensOn) {
        // With the lens on, buttons are tinted black; otherwise white. The same colour feeds all
        // three buttons.
        return lensOn ? Color.BLACK : Color.WHITE;
    }

    @Override
    public void notifyToggle(boolean checked) {
        // The super call notifies the listener first. The icon then follows the requested state,
        // not a value read back from the listener.
        super.notifyToggle(checked);
        setSecondaryIcon(checked);
    }

    @Override
    public void applyColorScheme(boolean lensOn) {
        int color = getBackgroundColor(lensOn);
        // SRC_ATOP keeps each button's shape and replaces its colour. Views that are not
        // ImageButtons are left untouched.
        tintNavigationButton(color);
        tintPrimaryButton(color);
        tintSecondaryButton(color);
        applyTheme(lensOn);
    }

    public Drawable getIconDrawable(Context ctx, boolean lensOn) {
        // The hint background drawable switches with the lens state, separately from the button
        // tint.
        return ContextCompat.getDrawable(ctx, lensOn ? DrawableIds.HINT_BLACK : DrawableIds.HINT_WHITE);
    }

    public int getTextColor(boolean lensOn) {
        // A dark secondary text colour is used with the lens on, and the primary text colour
        // otherwise.
        return getResources().getColor(lensOn ? ColorIds.TEXT_SECONDARY_DARK : ColorIds.TEXT_PRIMARY);
    }

    public void tintPrimaryButton(int color) {
        if (primaryButton != null && primaryButton instanceof ImageButton) {
            ((ImageButton)primaryButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void tintNavigationButton(int color) {
        if (navigationButton != null && navigationButton instanceof ImageButton) {
            ((ImageButton)navigationButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setSecondaryIcon(boolean checked) {
        if (secondaryButton == null) return;
        // The checked state selects between two icon drawables. Any tint already applied through
        // setColorFilter still affects the new image.
        if (secondaryButton instanceof ImageButton) {
            ((ImageButton)secondaryButton).setImageDrawable(getResources().getDrawable(checked ? DrawableIds.HINT_DARK : DrawableIds.HINT));
        }
    }

    public void tintSecondaryButton(int color) {
        if (secondaryButton != null && secondaryButton instanceof ImageButton) {
            ((ImageButton)secondaryButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setHintBackground(Drawable drawable) {
        if (hintTextView == null)
            return;
        hintTextView.setBackground(drawable);
    }

    public void applyTheme(boolean lensOn) {
        Context ctx = getContext();
        // Without an attached context, the background swap is skipped, but the text colour is
        // still applied.
        if (ctx != null) {
            setHintBackground(getIconDrawable(ctx, lensOn));
        }

        setHintTextColor(getTextColor(lensOn));
    }

    public void setHintTextColor(int color) {
        if (hintTextView == null)
            return;

        hintTextView.setTextColor(color);
    }
}
