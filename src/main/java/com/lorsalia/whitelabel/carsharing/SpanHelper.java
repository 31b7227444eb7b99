package com.lorsalia.whitelabel.carsharing;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Locale;

/**
 * The Class SpanHelper.
 * <p/>
 * Helper class for span text, used for highlighting
 */
public class SpanHelper {

    /**
     * Apply link style to textview, by setting the links color to given color.
     *
     * @param label the target TextView
     * @param color the link color
     */
    public void applyLinkStyle(TextView label, int color) {
        // Without LinkMovementMethod, taps on link spans are not delivered. The text is copied
        // into a SpannableString because the label's text may not be mutable.
        label.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString coloredSpans = new SpannableString(label.getText());
        recolorLinks(coloredSpans, color);
        label.setText(coloredSpans);
    }

    /**
     * Mutates the given spannable in place and returns that same object. Each URLSpan is replaced
     * over the same range, and its original flags become 0.
     */
    public Spannable recolorLinks(Spannable spannable, int color) {
        URLSpan[] spans = spannable
                .getSpans(0, spannable.length(), URLSpan.class);
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan urlSpan : spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            spannable.setSpan(new ColoredUrlSpan(urlSpan.getURL(), color),
                    start, end, 0);
        }
        return spannable;
    }

    /**
     * Highlights the given text from text view with given color and adds on click listener to it.
     *
     * @param textView   the text view target
     * @param text       the text to be highlighted
     * @param textColor  the color to be applied
     * @param textAction the on click listener
     */
    public static void highlightText(TextView textView, String text,
                                     int textColor, OnClickListener textAction) {
        DebugLog.debug("TextView To span******", textView.getText().toString());

        SpannableString spannableString = new SpannableString(textView.getText());
        // Matching is case-insensitive. Locale.US keeps the lowercasing independent of the device
        // locale. Only the first occurrence is used.
        int position = textView.getText().toString()
                .toLowerCase(Locale.US)
                .indexOf(text.toLowerCase(Locale.US));
        // If text is not found, position is -1. For "call" that gives spans from -1 to 3: the
        // click span is skipped, and the style spans throw inside the try, which logs the error.
        int finalPosition = position + text.length();

        if (textAction != null && position >= 0) {
            spannableString
                    .setSpan(new ListenerSpan(textAction), position,
                            finalPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        try {
            spannableString
                    .setSpan(new ForegroundColorSpan(textColor), position, finalPosition,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), position, finalPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), position, finalPosition, 0);

        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }

        // The text is set even if styling failed. The movement method is needed for ListenerSpan
        // clicks to fire.
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * super keeps the normal URLSpan drawing; the underline is then removed and the given colour
     * forced.
     */
    private class ColoredUrlSpan extends URLSpan {
        private int color;

        public ColoredUrlSpan(String url, int color) {
            super(url);
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(this.color);
        }
    }

}
