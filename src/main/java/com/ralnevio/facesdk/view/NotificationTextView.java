/*
 * Shows a hint line that disappears when given null. With blinking on, a visible text fades
 * between full and 30% opacity every half second. The blink starts once and keeps running across
 * later text changes until a null text hides the view.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A hint text that hides itself when empty and may blink while shown.
 */
public class NotificationTextView extends TextView {
    private boolean showBlinkingAnimation;

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only read when a text is set, so it decides whether the next non-null text starts a blink,
     * not the current one.
     */
    public void setShowBlinkingAnimation(boolean show) {
        showBlinkingAnimation = show;
    }

    /** Shows the text; null hides the view. */
    public void setHintText(String text) {
        if (text == null) {
            clearAnimation();
            setText(null);
            setVisibility(GONE);
            return;
        }
        setText(text);
        setVisibility(VISIBLE);
        // The getAnimation check keeps a new text from restarting a blink already running; only
        // the null path above clears it.
        if (showBlinkingAnimation && getAnimation() == null) {
            Animation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        }
    }
}
