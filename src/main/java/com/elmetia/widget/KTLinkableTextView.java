/*
 * addLink collects substrings. setLinkableText searches the text for each one and puts a
 * ClickableSpan on every occurrence, then sets LinkMovementMethod so the spans get taps. Each
 * span's click passes its own substring and reads the listener at that moment.
 */
package com.elmetia.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView whose registered substrings are links: setLinkableText shows the text with each
 * occurrence of them clickable, and a click passes that substring to the listener as its url.
 */
public class KTLinkableTextView extends TextView {

    public interface OnLinkClickListener {
        void onLinkClick(View view, String url);
    }

    /**
     * Duplicates are kept, so adding the same link twice puts two spans on each occurrence.
     */
    private final ArrayList<String> links = new ArrayList<String>();
    private OnLinkClickListener listener;

    public KTLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Links added after setLinkableText apply from its next call. */
    public void addLink(String link) {
        links.add(link);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    public void setLinkableText(String text) {
        SpannableString linked = new SpannableString(text);
        for (final String link : links) {
            // An empty link is skipped, since the search would otherwise find it again at the same
            // index forever.
            int start = link.length() == 0 ? -1 : text.indexOf(link);
            while (start >= 0) {
                linked.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onLinkClick(widget, link);
                        }
                    }
                }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so occurrences never overlap: link "aa" in
                // "aaa" matches only at 0.
                start = text.indexOf(link, start + link.length());
            }
        }
        setText(linked);
        // Without this movement method the ClickableSpans would not receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
