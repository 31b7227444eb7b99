package com.lorsalia.whitelabel.carsharing;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The Class ListenerSpan.
 * <p/>
 * A ClickableSpan which does not show underline and has the given click listener
 */
final class ListenerSpan extends ClickableSpan {

    final View.OnClickListener listener;

    /**
     * The listener must not be null: onClick calls it with no check.
     */
    ListenerSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    /**
     * Does not call super, so neither the underline nor the default link colour is applied. The
     * text keeps its current paint colour.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
