package com.pelsarel.br.DiisneyGogos.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Holds a horizontal panel whose first child is its handle. A tap on the panel slides it, over
 * the given duration, between open (all of it shown) and closed (only the handle shown; the rest
 * is pushed past the right edge).
 */
public class SlidingPanelHorizontalAnimated extends FrameLayout {

    private final LinearLayout content;
    private final int durationMs;
    private boolean open;

    public SlidingPanelHorizontalAnimated(Context context, LinearLayout content, int durationMs, boolean startClosed) {
        super(context);
        this.content = content;
        this.durationMs = durationMs;
        this.open = !startClosed;
        addView(content);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void toggle() {
        open = !open;
        content.animate().translationX(offset()).setDuration(durationMs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            content.setTranslationX(offset());
        }
    }

    private float offset() {
        return open ? 0 : content.getWidth() - content.getChildAt(0).getWidth();
    }
}
