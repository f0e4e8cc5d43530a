/*
 * Layered drawable that recomputes a multiply color filter on every state change.
 */
package com.dravador.starsudoku;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

// Darkens the layers while pressed or disabled
public class PressableLayerDrawable extends LayerDrawable {

    private boolean tintEnabled = false;
    private int tintColor;

    public PressableLayerDrawable(Drawable[] layers) {
        super(layers);
    }

    @Override
    protected boolean onStateChange(int [] states) {
        // Clearing first keeps a pressed or disabled tint from lingering after the state ends.
        super.setColorFilter(null);

        if (tintEnabled)
            super.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.MULTIPLY);

        boolean enabled = false;
        // Each call replaces the previous filter: pressed overrides any tint, and lacking
        // state_enabled overrides pressed with the lighter gray.
        for (int state : states) {
            if (state == android.R.attr.state_pressed)
                super.setColorFilter(Color.argb(255, 180, 180, 180), android.graphics.PorterDuff.Mode.MULTIPLY);
            else if (state == android.R.attr.state_enabled)
                enabled = true;
        }

        if (!enabled)
            super.setColorFilter(Color.argb(255, 220, 220, 220), android.graphics.PorterDuff.Mode.MULTIPLY);

        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
