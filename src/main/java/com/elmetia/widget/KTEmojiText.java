/*
 * setEmojiText first swaps emoji codes for images through EmojiParser. It then tests the result
 * against every registered tag, and a tag that matches covers its leading characters with its
 * image. The tags live in a HashMap, so they are tried in no fixed order.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elmetia.tools.EmojiParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView that shows emoji codes as their images (EmojiParser), and an image tag that opens
 * the text, as a whole word, as the tag's image.
 */
public class KTEmojiText extends TextView {
    private final HashMap<String, Drawable> imageTags = new HashMap<String, Drawable>();

    public KTEmojiText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** From the next setEmojiText on, a text that starts with the word tag shows image there. */
    public void addImageTag(String tag, Drawable image) {
        // Registering the same tag again replaces its image.
        imageTags.put(tag, image);
    }

    /** Null shows nothing, as with setText. */
    public void setEmojiText(CharSequence text) {
        SpannableStringBuilder shown = new SpannableStringBuilder(EmojiParser.parse(getContext(), text == null ? "" : text));
        String plain = shown.toString();
        for (Map.Entry<String, Drawable> tag : imageTags.entrySet()) {
            String word = tag.getKey();
            // Matching runs on the parsed text, as a whole word. For example, tag "VIP" matches
            // "VIP" and "VIP hi" but not "VIPs".
            if (plain.startsWith(word) && (plain.length() == word.length() || Character.isWhitespace(plain.charAt(word.length())))) {
                Drawable image = tag.getValue();
                // Bounds must be set for ImageSpan to draw; they are set on the shared Drawable
                // each time.
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                shown.setSpan(new ImageSpan(image), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(shown);
    }
}
