/*
 * Fills a small set of resource ids at run time with Resources2's reflective loader; each field
 * starts at 0 and takes the id of the resource named after it, in the type its nested class gives.
 */
package com.elmetia.res;

import android.content.Context;

/**
 * Ids of the resources of a few cells, looked up by name as Resources2's are.
 */
public class Res {
    /** Must run before any field is read; until then every field is 0. */
    public static void loadIds(Context context) {
        // Only Res's nested classes are filled; Resources2's fields need their own loadIds call.
        Resources2.load(context, Res.class);
    }

    /** color resources. */
    public static final class Colors {
        public static int message_text_new;
        public static int message_text_old;
        public static int name_badged;
        /**
         * Looked up as "name_normal" under color, the same lookup Resources2.Colors.name_normal
         * makes, so after both loads the two fields hold the same id.
         */
        public static int name_normal;
    }

    /** dimen resources. */
    public static final class DimenIds {
        public static int card_spacing;
    }

    /** drawable resources. */
    public static final class Drawable2 {
        /**
         * Same lookups as Resources2.Drawable2's fields of these names.
         */
        public static int avatar_placeholder;
        public static int image_placeholder;
    }

    /** id resources. */
    public static final class Id {
        public static int accept_button;
        public static int avatar_image;
        public static int badge_text;
        public static int card_layout;
        public static int card_text;
        public static int content_text;
        public static int cover_image;
        public static int cover_placeholder;
        public static int expand_button;
        public static int go_button;
        public static int link_button;
        public static int message_icon;
        public static int name_text;
        public static int promotion_container;
        public static int reply_count_text;
        public static int reward_button;
        public static int round_image;
        public static int time_text;
    }

    /** layout resources. */
    public static final class Layout {
        public static int card_item;
        public static int image_item;
        public static int message_item;
        public static int promotion_banner_item;
        public static int promotion_card_item;
        public static int reply_item;
    }

    /** string resources. */
    public static final class Strings {
        /**
         * Looked up as "empty_content", while Resources2.Strings.emptyContent looks up
         * "emptycontent", so the two may name different resources, or one may be 0.
         */
        public static int empty_content;
        public static int reply_count_format;
        public static int reward_claim;
        public static int reward_received;
    }
}
