package com.calculator.cosine.utils;

import android.view.View;

public class ProgressAnimator
{
    private static final long DURATION = 400;

    /**
     * Fades the view out, then removes it from the layout.
     */
    public static void hide(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void show(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }
}
