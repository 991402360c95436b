/*
 * Hosts the UI fragments in a small AppCompat activity that implements both listener interfaces
 * and records each callback in a field. The test drives the fragments' public methods and buttons,
 * then checks views, window brightness and those fields. ColoredHelpFragment covers hints, the
 * toggle, brightness and colour tied to isChecked, and a guideline placed from oval bounds.
 * ErrorListFragment covers bullet text, defaults, button wiring and switching views, and
 * ProgressFragment must contain a progress bar.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ralnevio.facesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ColoredHelpFragment;
import app.ui.ErrorListFragment;
import app.ui.HelpUiFragment;
import app.ui.ProgressFragment;
import app.ui.ToggleUiFragment;
import res.ColorIds;
import res.FaceMessages;
import res.ViewIds;

/** The UI fragments as a host activity uses them. */
@RunWith(RobolectricTestRunner.class)
public class UiFragmentsTest {
    /**
     * toggled holds the last toggle value, primary and secondary count clicks, and checked is what
     * isChecked answers, so the test controls it.
     */
    public static class Host extends AppCompatActivity
            implements HelpUiFragment.HelpUiListener, ToggleUiFragment.ToggleUiListener {
        boolean checked;
        /**
         * A Boolean rather than boolean, so null means onToggleChanged was never called.
         */
        Boolean toggled;
        int primary, secondary;

        @Override
        protected void onCreate(Bundle b) {
            // The theme is set before super.onCreate so AppCompat widgets in the fragments find an
            // AppCompat theme.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(b);
            FrameLayout root = new FrameLayout(this);
            // Id 1 is the container that add puts every fragment into.
            root.setId(1);
            setContentView(root);
        }

        <F extends Fragment> F add(F f) {
            // commitNow runs the transaction at once, so the fragment's view exists when add
            // returns.
            getSupportFragmentManager().beginTransaction().add(1, f).commitNow();
            return f;
        }

        /**
         * These two callbacks record nothing; the tests here do not check them.
         */
        @Override public void onUiAction() {}
        @Override public void onHelpPrimaryAction() {}
        @Override public void onToggleChanged(boolean c) { toggled = c; }
        @Override public boolean isChecked() { return checked; }
        @Override public void onPrimaryAction() { primary++; }
        @Override public void onSecondaryAction() { secondary++; }
    }

    private static Host host() {
        // setup takes the activity through create, start and resume, so fragments can be added
        // right away.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void helpFragmentHintToggleBrightnessAndGuideline() {
        Host host = host();
        ColoredHelpFragment f = host.add(new ColoredHelpFragment());
        View root = f.getView();
        TextView hint = root.findViewById(ViewIds.HELP_TEXT);

        f.setHintText("Move closer");
        assertEquals("Move closer", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        f.clearHintText();
        // Clearing only needs to hide the hint; the test accepts either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, hint.getVisibility());

        // A click on the secondary help button must reach the host's onToggleChanged with true.
        root.findViewById(ViewIds.HELP_SECONDARY_BUTTON).performClick();
        assertEquals(Boolean.TRUE, host.toggled);
        // Without a listener the click is dropped, not a crash.
        f.listener = null;
        root.findViewById(ViewIds.HELP_SECONDARY_BUTTON).performClick();
        f.listener = host;

        // When isChecked is true, the window brightness is 1 whatever value is passed and the hint
        // takes TEXT_SECONDARY_DARK. When it is false, the passed 0.3 is used and the hint takes
        // TEXT_PRIMARY.
        host.checked = true;
        f.setBrightness(0.3f);
        assertEquals(1f, host.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(host.getColor(ColorIds.TEXT_SECONDARY_DARK), hint.getCurrentTextColor());
        host.checked = false;
        f.setBrightness(0.3f);
        assertEquals(0.3f, host.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(host.getColor(ColorIds.TEXT_PRIMARY), hint.getCurrentTextColor());

        // top 100, height 200: 20% into the oval
        f.applyRectBounds(new RectF(0, 100, 200, 300));
        View guideline = root.findViewById(ViewIds.HELP_GUIDELINE);
        // 100 + 0.2 × 200 = 140, the guideline's guideBegin in pixels.
        assertEquals(140, ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guideBegin);
    }

    @Test
    public void errorListShowsMessagesAndDefaultsAndWiresButtons() {
        Host host = host();
        ErrorListFragment f = host.add(new ErrorListFragment());
        View root = f.getView();

        // Each message becomes one line of the form "- text" ending in a newline, in the order
        // given.
        f.showErrors(new int[]{FaceMessages.timeoutTitle, FaceMessages.timeoutMessage});
        assertEquals("- " + host.getString(FaceMessages.timeoutTitle) + "\n- "
                + host.getString(FaceMessages.timeoutMessage) + "\n", f.errorTextView.getText().toString());
        // The error text lives in PROGRESS_VIEW, which is shown while CONTENT_VIEW is INVISIBLE.
        View errors = root.findViewById(ViewIds.PROGRESS_VIEW);
        assertEquals(View.VISIBLE, errors.getVisibility());
        assertSame(f.errorTextView, errors.findViewById(ViewIds.ERROR_TEXT));
        assertEquals(View.INVISIBLE, root.findViewById(ViewIds.CONTENT_VIEW).getVisibility());

        // A null array falls back to the two default messages, in the same bullet form.
        f.showErrors(null);
        assertEquals("- " + host.getString(FaceMessages.ERROR_DEFAULT_1) + "\n- "
                + host.getString(FaceMessages.ERROR_DEFAULT_2) + "\n", f.errorTextView.getText().toString());

        // PRIMARY_BUTTON_ALT calls onPrimaryAction and SECONDARY_BUTTON calls onSecondaryAction,
        // each once per click.
        root.findViewById(ViewIds.PRIMARY_BUTTON_ALT).performClick();
        root.findViewById(ViewIds.SECONDARY_BUTTON).performClick();
        assertEquals(1, host.primary);
        assertEquals(1, host.secondary);

        // showContent reverses the switch: content becomes visible and the error view becomes
        // INVISIBLE.
        f.showContent();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.CONTENT_VIEW).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(ViewIds.PROGRESS_VIEW).getVisibility());
    }

    @Test
    public void progressFragmentHasProgressBar() {
        // Only the presence of the progress bar view is checked.
        ProgressFragment f = host().add(new ProgressFragment());
        assertNotNull(f.getView().findViewById(ViewIds.PROGRESS_BAR));
    }
}
