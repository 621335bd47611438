/*
 * Resolves resource ids by name at runtime through Resources.getIdentifier against the app's
 * package, and stores them in static int fields grouped by resource type in nested holder classes.
 * loadIds must run with a Context before any field is read. Until then each field is 0, and
 * getIdentifier also returns 0 for a name or type not found. The fields hold ids, not values, so
 * callers pass them to the matching Resources getter, inflater or view lookup.
 */
package com.lanvotec.resource;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds
{
    /**
     * Needs a non-null Context. Each call overwrites every field, so calling it again rereads all
     * ids.
     */
    public static void loadIds(Context context)
    {
        Resources r = context.getResources();
        // Ids are resolved in the calling app's package, so the lookup finds resources merged into
        // that app under these names.
        final String p = context.getPackageName();
        // The second argument is the resource type. A misspelled name or type yields 0 rather than
        // an exception.
        AnimRes.breath = r.getIdentifier("lanvotec_breath", "anim", p);
        AnimRes.iconScale = r.getIdentifier("lanvotec_icon_scale", "anim", p);
        
        // Stores only the array's id; the items are read through the matching Resources array
        // getter.
        ArrayRes.invalidDeviceIds = r.getIdentifier("lanvotec_invalid_deviceids", "array", p);
        ColorRes.themeColor = r.getIdentifier("kt_theme_color", "color", p);
        
        // These are dimension ids, not sizes. A Resources dimension getter converts them to
        // pixels.
        DimenRes.dialogListviewHeight = r.getIdentifier("lanvotec_dialog_listview_height", "dimen", p);
        DimenRes.dialogListviewItemHeight = r.getIdentifier("lanvotec_dialog_listview_item_height", "dimen", p);
        DimenRes.foundationPullViewFontSize = r.getIdentifier("lanvotec_foundation_pull_view_font_size", "dimen", p);
        DimenRes.foundationSmall = r.getIdentifier("lanvotec_foundation_small", "dimen", p);
        DimenRes.foundationSpacing = r.getIdentifier("lanvotec_foundation_spacing", "dimen", p);
        DimenRes.foundationSpacingBig = r.getIdentifier("lanvotec_foundation_spacing_big", "dimen", p);
        DimenRes.foundationSpacingSuperbig = r.getIdentifier("lanvotec_foundation_spacing_superbig", "dimen", p);
        
        // Drawable ids, loaded through Resources or a view's background setter.
        DrawableRes.circleBg = r.getIdentifier("lanvotec_circle_bg", "drawable", p);
        DrawableRes.clearInputButton = r.getIdentifier("lanvotec_clear_input_button", "drawable", p);
        DrawableRes.pullRefreshviewArrow = r.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable", p);
        
        // View ids used to find child views inside the inflated dialog, date picker and
        // pull-refresh layouts.
        IdRes.dialogContentview = r.getIdentifier("lanvotec_dialog_contentview", "id", p);
        IdRes.dialogMessage = r.getIdentifier("lanvotec_dialog_message", "id", p);
        IdRes.dialogNegativeButton = r.getIdentifier("lanvotec_dialog_negative_button", "id", p);
        IdRes.dialogPositiveButton = r.getIdentifier("lanvotec_dialog_positive_button", "id", p);
        IdRes.dialogTitle = r.getIdentifier("lanvotec_dialog_title", "id", p);
        IdRes.dialogTitleContainer = r.getIdentifier("lanvotec_dialog_title_container", "id", p);
        IdRes.menuDialogCancel = r.getIdentifier("lanvotec_menu_dialog_cancel", "id", p);
        IdRes.menuDialogItemButton = r.getIdentifier("lanvotec_menu_dialog_item_button", "id", p);
        IdRes.menuDialogItemIcon = r.getIdentifier("lanvotec_menu_dialog_item_icon", "id", p);
        IdRes.menuDialogItemList = r.getIdentifier("lanvotec_menu_dialog_item_list", "id", p);
        IdRes.menuDialogItemText = r.getIdentifier("lanvotec_menu_dialog_item_text", "id", p);
        IdRes.menuDialogTitle = r.getIdentifier("lanvotec_menu_dialog_title", "id", p);
        IdRes.datepickerYear = r.getIdentifier("lanvotec_datepicker_year", "id", p);
        IdRes.datepickerMonth = r.getIdentifier("lanvotec_datepicker_month", "id", p);
        IdRes.datepickerDay = r.getIdentifier("lanvotec_datepicker_day", "id", p);
        IdRes.datepickerHour = r.getIdentifier("lanvotec_datepicker_hour", "id", p);
        IdRes.datepickerMinute = r.getIdentifier("lanvotec_datepicker_minute", "id", p);
        IdRes.datepickerSecond = r.getIdentifier("lanvotec_datepicker_second", "id", p);
        IdRes.datepickerConfirm = r.getIdentifier("lanvotec_datepicker_confirm", "id", p);
        IdRes.datepickerCancel = r.getIdentifier("lanvotec_datepicker_cancel", "id", p);
        IdRes.pullRefreshviewProgress = r.getIdentifier("lanvotec_pull_refreshview_progress", "id", p);
        IdRes.datepickerItemtext = r.getIdentifier("lanvotec_datepicker_itemtext", "id", p);
        
        // These are integer resource ids, not the numbers. Read the value with
        // Resources.getInteger.
        IntegerRes.foundationMaxImageheight = r.getIdentifier("lanvotec_foundation_max_imageheight", "integer", p);
        IntegerRes.foundationMaxImagewidth = r.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", p);
        
        // Layout id, passed to a LayoutInflater to build the view.
        LayoutRes.pullRefreshviewHead = r.getIdentifier("lanvotec_pull_refreshview_head", "layout", p);
    }    
    /**
     * Animation ids filled by loadIds, 0 before it runs.
     */
    public static final class AnimRes
    {
        public static int breath;
        public static int iconScale;
    }

    /**
     * Array resource id filled by loadIds.
     */
    public static final class ArrayRes
    {
        public static int invalidDeviceIds;
    }
    
    /**
     * Color resource id filled by loadIds. Resolve it to a color value through Resources.
     */
    public static final class ColorRes
    {
        public static int themeColor;
    }
    
    /**
     * Dimension resource ids filled by loadIds.
     */
    public static final class DimenRes
    {
        public static int dialogListviewHeight;
        public static int dialogListviewItemHeight;
        public static int foundationPullViewFontSize;
        public static int foundationSmall;
        public static int foundationSpacing;
        public static int foundationSpacingBig;
        public static int foundationSpacingSuperbig;
    }

    /**
     * Drawable resource ids filled by loadIds.
     */
    public static final class DrawableRes
    {
        public static int circleBg;
        public static int clearInputButton;
        public static int pullRefreshviewArrow;
    }

    /**
     * View ids filled by loadIds, 0 before it runs or when a name is absent from the package.
     */
    public static final class IdRes
    {
        public static int dialogContentview;
        public static int dialogMessage;
        public static int dialogNegativeButton;
        public static int dialogPositiveButton;
        public static int dialogTitle;
        public static int dialogTitleContainer;
        public static int menuDialogCancel;
        public static int menuDialogItemButton;        
        public static int menuDialogItemIcon;
        public static int menuDialogItemList;
        public static int menuDialogItemText;
        public static int menuDialogTitle;
        public static int datepickerYear;
        public static int datepickerMonth;
        public static int datepickerDay;
        public static int datepickerHour;
        public static int datepickerMinute;
        public static int datepickerSecond;
        public static int datepickerConfirm;
        public static int datepickerCancel;
        public static int pullRefreshviewProgress;
        public static int datepickerItemtext;
    }

    /**
     * Integer resource ids filled by loadIds.
     */
    public static final class IntegerRes
    {
        public static int foundationMaxImageheight;
        public static int foundationMaxImagewidth;
    }

    /**
     * Layout resource id filled by loadIds.
     */
    public static final class LayoutRes
    {
        public static int pullRefreshviewHead;
    }
}
