/*
 * parse finds each bracketed code in the text and asks getEmojiBitmap for its image. On its first
 * call, getEmojiBitmap fills a static code-to-resource map from two arrays matched by index. It
 * then draws each code's image once and keeps the bitmap for the life of the process. Both caches
 * are static and shared, and getEmojiBitmap is synchronized so calls from different threads do not
 * interleave while filling them.
 */
package com.elmetia.tools;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elmetia.res.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The community's emoji: a code in brackets, such as "[smile]", stands for an image. The codes and
 * their images are the arrays kt_emoji_codes and kt_emoji_images.
 */
public class EmojiParser {
    /**
     * A '[', one or more characters that are not brackets, then ']'; in "[[smile]" only "[smile]"
     * matches, and "[]" never does.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static HashMap<String, Integer> images;
    private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /** The image of an emoji code, or null when the text is no code. */
    public static synchronized Bitmap getEmojiBitmap(Context context, String code) {
        Resources res = context.getResources();
        // Filled once: codes[i] maps to entry i of the images array, and an entry that is not a
        // resource maps to 0.
        if (images == null) {
            images = new HashMap<String, Integer>();
            String[] codes = res.getStringArray(R.array.kt_emoji_codes);
            TypedArray drawables = res.obtainTypedArray(R.array.kt_emoji_images);
            for (int i = 0; i < codes.length; i++) {
                images.put(codes[i], drawables.getResourceId(i, 0));
            }
            drawables.recycle();
        }
        Integer image = images.get(code);
        if (image == null) {
            return null;
        }
        // Each code is drawn once, and the same Bitmap then serves every span showing it.
        Bitmap bitmap = bitmaps.get(code);
        if (bitmap == null) {
            Drawable drawable = res.getDrawable(image);
            // The bitmap takes the drawable's intrinsic size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            bitmaps.put(code, bitmap);
        }
        return bitmap;
    }

    /** The text with each emoji code shown as its image; the rest, with its spans, stays as it is. */
    public static CharSequence parse(Context context, CharSequence text) {
        // The builder starts with the same characters and spans as text, so the matcher's offsets
        // in text also fit the builder.
        SpannableStringBuilder parsed = new SpannableStringBuilder(text);
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Bitmap bitmap = getEmojiBitmap(context, matcher.group());
            if (bitmap != null) {
                // The code's characters stay in the text under the image; codes with no image stay
                // plain text. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                parsed.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return parsed;
    }
}
