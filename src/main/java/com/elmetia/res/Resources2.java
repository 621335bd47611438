/*
 * Resolves resource ids by name at run time rather than from compile-time constants. load walks
 * the nested classes of a holder class, maps each class's simple name to a resource type through
 * typeOf, and writes into every static int field the id that Resources.getIdentifier gives for the
 * field's lower-cased name in the app's own package. loadIds runs this for the class here and
 * Res.loadIds for its own fields, so each must be called with a Context before its fields are
 * read; a later call just redoes the same lookups.
 */
package com.elmetia.res;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Ids of the community's resources, looked up by name in the app's own package. Each resource is
 * named after its field, lower-cased; the nested class gives its type.
 */
public class Resources2 {
    /**
     * Must run before any field is read; until then every field is 0.
     */
    public static void loadIds(Context context) {
        // Passes this class as holder, so Res's fields are untouched; the two loads write separate
        // fields and may run in either order.
        load(context, Resources2.class);
    }

    /** Fills every static int field of the holder's nested classes from the resource of that name. */
    static void load(Context context, Class<?> holder) {
        // The Resources and package name are fetched once and shared by every lookup below.
        Resources r = context.getResources();
        // Names are looked up only in the context's own package, so they must be among the app's
        // resources; a name not there makes getIdentifier return 0, and that 0 is written into the
        // field like any found id, with no error.
        String p = context.getPackageName();
        // getDeclaredClasses gives every member class declared directly in the holder, whatever
        // its access, in no set order; order doesn't matter since each field is written on its
        // own. A class nested inside one of these is not visited.
        for (Class<?> nested : holder.getDeclaredClasses()) {
            // The type depends only on the class's simple name: ColorIds and Colors both give
            // "color", StringIds, StringRes and Strings all give "string", and Menu and Menus both
            // give "menu".
            String type = typeOf(nested.getSimpleName());
            for (Field f : nested.getDeclaredFields()) {
                // Only static fields of primitive int are filled; an Integer, a long or an
                // instance field is skipped and keeps its value. Static is required because setInt
                // is called with a null target.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    try {
                        // For example, Id.likeButton gives getIdentifier("likebutton", "id",
                        // package) and Strings.replyCountFormat gives "replycountformat" under
                        // "string". Lower-casing means like_button and likeButton look up
                        // different names, "like_button" and "likebutton", while two fields of one
                        // type whose names differ only in case get the same id.
                        f.setInt(null, r.getIdentifier(f.getName().toLowerCase(), type, p));
                    } catch (IllegalAccessException e) {
                        // setInt throws IllegalAccessException for a field it may not write, such
                        // as a final one; it is rethrown unchecked and ends the load, so fields
                        // not yet reached keep their old values.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Tests the prefixes in the order shown and returns the first match; prefixes are
     * case-sensitive, and "IntegerIds" doesn't match "Id" since its second letter is 'n'. Any name
     * matching none, such as Styles, gets "style".
     */
    private static String typeOf(String nested) {
        // Checked first, so any class name starting with "Id" is read as view ids.
        if (nested.startsWith("Id")) return "id";
        if (nested.startsWith("Layout")) return "layout";
        if (nested.startsWith("Drawable")) return "drawable";
        if (nested.startsWith("Dimen")) return "dimen";
        if (nested.startsWith("Color")) return "color";
        if (nested.startsWith("String")) return "string";
        if (nested.startsWith("Integer")) return "integer";
        if (nested.startsWith("Menu")) return "menu";
        return "style";
    }

    /** color resources. */
    public static final class ColorIds {
        public static int U;
    }

    /** color resources. */
    public static final class Colors {
        /**
         * Already lower case, so looked up exactly as written.
         */
        public static int name_highlight;
        public static int name_normal;
        /**
         * Looked up as "textnormal"; the capitals exist only in the field name, as with
         * textRunning, nameColor and roleNameColor below.
         */
        public static int textNormal;
        public static int textRunning;
        public static int nameColor;
        public static int roleNameColor;
    }

    /** dimen resources. */
    public static final class DimenIds {
        public static int cA;
        public static int ce;
        public static int content_cell_size;
        /**
         * Looked up as "contentbottommargin"; content_cell_size above keeps its underscores.
         */
        public static int contentBottomMargin;
        public static int gridImageMargin;
        public static int gridImageSize;
        /**
         * Like every field here, left at 0 when no dimen of this name exists; 0 is not a valid
         * resource id, so Resources lookups with it throw Resources.NotFoundException.
         */
        public static int image_max_height;
        public static int imageSize;
        public static int largeImageSize;
        public static int nameMaxWidth;
        public static int pollOptionImageSize;
        public static int pollOptionMargin;
        public static int statusBarHeight;
        public static int badgeHeight;
        public static int badgePaddingHorizontal;
        public static int badgePaddingVertical;
        public static int badgeTextSize;
        public static int badgeWidth;
        public static int badgeWidthChinese;
    }

    /** drawable resources. */
    public static final class Drawable2 {
        /**
         * Same lookup as Res.Drawable2.avatar_placeholder, so both hold one id after both loads.
         */
        public static int avatar_placeholder;
        public static int bj;
        public static int bq;
        public static int br;
        public static int clearIcon;
        public static int default_avatar;
        public static int default_cover;
        public static int default_icon;
        public static int default_image;
        /**
         * Looked up as "defaultavatar", a different name from default_avatar's "default_avatar",
         * so the two may hold different ids.
         */
        public static int defaultAvatar;
        public static int defaultQuoteIcon;
        public static int defaultQuoteImage;
        public static int displayModeIcon;
        public static int favorite_icon;
        public static int genderFemale;
        public static int genderMale;
        public static int gridImageBackground;
        public static int headerBackground;
        public static int headerBackgroundLandscape;
        public static int ic_comment;
        public static int ic_like;
        public static int icon_badge;
        public static int icon_delete;
        public static int icon_featured;
        public static int icon_images;
        public static int icon_like;
        public static int icon_reply;
        public static int icon_top;
        public static int image_loading;
        /**
         * Same lookup as Res.Drawable2.image_placeholder.
         */
        public static int image_placeholder;
        public static int likeIcon;
        public static int moreIcon;
        public static int photoEmpty;
        public static int photoPlaceholder;
        public static int profileIcon;
        public static int replyIcon;
        public static int searchIcon;
        public static int shareIcon;
        public static int signature_item_bg;
        public static int signature_item_selected_bg;
        public static int thumbsUpIcon;
        public static int video_placeholder;
        public static int recommendedBadgeBackground;
        public static int searchHistoryIcon;
        public static int searchSuggestionIcon;
    }

    /** id resources. */
    public static final class Id {
        public static int action;
        public static int action_button;
        public static int ageText;
        public static int attachment_check;
        public static int attachment_delete;
        public static int attachment_name;
        public static int attachment_size;
        public static int attachment_thumb;
        public static int avatar;
        /**
         * Shares its lookup with Res.Id.avatar_image, as do content_text, cover_image and
         * round_image below with their Res.Id namesakes.
         */
        public static int avatar_image;
        public static int badge;
        public static int badgeImage;
        public static int badgeImageSmall;
        public static int cA;
        public static int cancel;
        public static int categoryWrapLayout;
        public static int cC;
        public static int cD;
        public static int cE;
        public static int chatTargetAction;
        public static int chatTargetName;
        public static int checkbox;
        public static int clickableView;
        public static int clickArea;
        public static int closeButton;
        public static int comment_content_container;
        public static int comment_counter;
        public static int comment_text;
        public static int comment_time;
        public static int confirm_button;
        public static int content;
        public static int content_text;
        /**
         * Looked up as "contenttext", apart from content_text above.
         */
        public static int contentText;
        public static int count_text;
        public static int cover;
        public static int cover_image;
        public static int coverImage;
        public static int cu;
        public static int cv;
        public static int cx;
        public static int cy;
        public static int cz;
        public static int empty_layout;
        public static int error;
        public static int favorite;
        public static int feed_author;
        public static int feed_badge_icon;
        public static int feed_like_bar;
        public static int feed_pin_icon;
        public static int feed_recommend_icon;
        public static int feed_reply_bar;
        public static int feed_summary;
        public static int feed_time;
        public static int feed_title;
        public static int feed_top_icon;
        public static int follow_button;
        public static int gF;
        public static int gg;
        public static int gh;
        public static int gj;
        public static int gr;
        public static int grid_view;
        public static int header;
        public static int headerLeftButton;
        public static int headerRightButton;
        public static int icon_image;
        public static int image;
        public static int image_cell_image;
        public static int image_pending;
        public static int image_placeholder_shown;
        public static int image_url;
        public static int imageGrid;
        public static int images_grid;
        public static int item_container;
        public static int items_layout;
        public static int kC;
        public static int kM;
        public static int kP;
        public static int kr;
        public static int kt;
        public static int kx;
        public static int level;
        public static int levelText;
        public static int like_button;
        public static int like_counter;
        /**
         * Looked up as "likebutton", a different name from like_button above.
         */
        public static int likeButton;
        public static int likeCount;
        public static int list_view;
        public static int loadingIndicator;
        public static int loadingMask;
        public static int loadingView;
        public static int menuButton;
        public static int menuDelete;
        public static int menuGridMode;
        public static int menuListMode;
        public static int menuReport;
        public static int menuSettings;
        public static int messageList;
        public static int more_replies;
        public static int moreButton;
        public static int moreRepliesText;
        public static int name;
        public static int nameText;
        public static int notificationContent;
        public static int notificationImage;
        public static int notificationImageGrid;
        public static int notificationImages;
        public static int notificationName;
        public static int notificationQuote;
        public static int notificationQuoteContainer;
        public static int notificationTime;
        public static int notificationType;
        public static int originalContent;
        public static int originalLayout;
        public static int pageContainer;
        public static int photo;
        public static int photo_badge;
        public static int photoCheck;
        public static int photoImage;
        public static int playButton;
        public static int playIcon;
        public static int pollOptionBar;
        public static int pollOptionBarLayout;
        public static int pollOptionCheck;
        public static int pollOptionCount;
        public static int pollOptionImage;
        public static int pollOptionMask;
        /**
         * Styles also has a pollOptionText, but this one is looked up under "id" and that one
         * under "style", so the two hold unrelated ids.
         */
        public static int pollOptionText;
        public static int pollOptionTick;
        public static int progress;
        public static int promotion_images_container;
        public static int promotion_images_grid;
        public static int promotion_more;
        public static int promotion_single_image;
        public static int promotion_title;
        public static int promotionContainer;
        public static int pullRefreshView;
        public static int quoteContainer;
        public static int quoteImage;
        public static int quoteLayout;
        public static int quoteText;
        public static int recent_avatar;
        public static int recent_badge;
        public static int recent_nickname;
        public static int recent_time;
        public static int replies_container;
        public static int replies_divider;
        public static int repliesContainer;
        public static int reply_avatar;
        public static int reply_badge;
        public static int reply_container;
        public static int reply_content;
        public static int reply_name;
        public static int reply_time;
        public static int replyBar;
        public static int replyButton;
        public static int replyContent;
        public static int replyCount;
        public static int replyFooter;
        public static int replyFooterText;
        public static int round_image;
        public static int secondaryClickableView;
        public static int shareButton;
        public static int signature_avatar;
        public static int signature_container;
        public static int signature_empty;
        public static int signature_image;
        public static int signature_overlay;
        public static int signature_root;
        public static int signature_selected;
        public static int single_image;
        public static int singleImage;
        public static int size_text;
        public static int status_text;
        public static int sub_content_text;
        public static int subtitle;
        public static int tabIndicator;
        public static int tabTitle;
        public static int tabView;
        public static int tagText;
        public static int thumb_image;
        public static int thumbsButton;
        public static int time;
        public static int timeText;
        public static int title;
        public static int titleText;
        public static int topic_cell;
        public static int topic_cell_content;
        public static int topicContainer;
        public static int topicList;
        public static int user_avatar;
        public static int user_liked_count;
        public static int user_nickname;
        public static int userAvatar;
        public static int userGender;
        public static int userName;
        public static int video_container;
        public static int videoContainer;
        public static int videoCover;
        public static int videoIcon;
        public static int videoLayout;
        public static int videoPlayButton;
        public static int videoPlayIcon;
        public static int voteContainer;
        public static int voteText;
        public static int nickname;
        public static int roleTag;
    }

    /** integer resources. */
    public static final class IntegerIds {
        public static int i;
        public static int j;
    }

    /** layout resources. */
    public static final class Layout {
        public static int A;
        public static int aH;
        public static int aN;
        public static int attachment_item;
        public static int avatarTitleItem;
        public static int bF;
        public static int bI;
        public static int chatTargetItem;
        public static int checkable_item;
        public static int comment_item;
        public static int content_cell;
        /**
         * Under "layout"; already lower case, so looked up as written.
         */
        public static int cross_promotion_item;
        public static int cs;
        public static int draftCategoryPage;
        public static int featured_poll_cell;
        public static int feed_cell;
        public static int grid_cell;
        public static int image_cell;
        public static int imageItem;
        /**
         * Looked up as "messageitem".
         */
        public static int messageItem;
        public static int moreGameButton;
        public static int msgboxTitleBar;
        public static int notificationItem;
        public static int photo_item;
        public static int photoItem;
        public static int pollOptionItem;
        public static int promotionItem;
        public static int publishItem;
        public static int publishProgressItem;
        public static int recent_photo_item;
        public static int reply_item;
        public static int replyItem;
        public static int round_image_item;
        public static int tabItem;
        public static int thumb_cell;
        public static int thumbnail_item;
        public static int topic_card_item;
        public static int topicItem;
        public static int topicListPage;
        public static int topicTabPage;
        public static int user_item;
        public static int userItem;
        public static int video_signature_item;
        public static int y;
        public static int z;
    }

    /** menu resources. */
    public static final class Menu {
        /**
         * Looked up as "displaymodemenu" under "menu"; Menus below resolves through the same type.
         */
        public static int displayModeMenu;
        public static int topicItemMenu;
    }

    /** menu resources. */
    public static final class Menus {
        public static int messageItemMenu;
    }

    /** string resources. */
    public static final class StringIds {
        public static int ap;
    }

    /** string resources. */
    public static final class StringRes {
        /**
         * Strings.imageTag makes the same lookup, "imagetag" under "string", so both fields hold
         * one id; so do the quoteLabel fields of both classes.
         */
        public static int imageTag;
        public static int moreRepliesFormat;
        public static int pinnedLabel;
        public static int quoteLabel;
        public static int topic_list_title;
        public static int voteCountFormat;
    }

    /** string resources. */
    public static final class Strings {
        public static int allCategories;
        public static int anonymous;
        public static int attachment;
        public static int buttonCancel;
        public static int buttonOk;
        public static int clearAllConfirm;
        public static int content_unavailable;
        /**
         * Looked up as "contentunavailable", apart from content_unavailable above.
         */
        public static int contentUnavailable;
        public static int deleted;
        public static int emptyContent;
        public static int follow;
        public static int followed;
        public static int imageTag;
        public static int messages;
        public static int messageSubtitle;
        public static int more;
        public static int msgboxTitle;
        public static int notificationLikeReply;
        public static int notificationLikeTopic;
        public static int notificationReply;
        public static int notificationTopic;
        public static int poll_closed;
        public static int poll_open;
        public static int poll_voted;
        public static int pollOptionUnavailable;
        public static int pollVoted;
        public static int publishCancelled;
        public static int publishEmptyError;
        public static int publishErrorFormat;
        public static int quoteLabel;
        public static int reply;
        /**
         * Same lookup as Res.Strings.reply_count_format; replyCountFormat below is looked up as
         * "replycountformat", a separate name.
         */
        public static int reply_count_format;
        public static int reply_to;
        public static int replyCountFormat;
        public static int replyDraft;
        public static int secondTabTitle;
        public static int share;
        public static int thirdTabTitle;
        public static int topicDraft;
        public static int topicListTextPrimary;
        public static int topicListTextSecondary;
        public static int topicLocked;
        public static int topicTabTitle;
        public static int voteUnsupported;
        public static int deleteTopicConfirm;
        public static int featureUnavailable;
        public static int publishFailedCount;
        public static int publishSucceeded;
        public static int recommendedBadge;
        public static int recommendedPlaceholder;
    }

    /** style resources. */
    public static final class Styles {
        /**
         * Styles matches no prefix in typeOf and so falls through to "style"; this field is looked
         * up as "polloptionresult".
         */
        public static int pollOptionResult;
        public static int pollOptionText;
    }
}
