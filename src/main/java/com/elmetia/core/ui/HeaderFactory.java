/*
 * Builds a page's header as a 48 dp FrameLayout of three layers: a bar holding the back button,
 * title, icon buttons and spinner; a 2 dp indicator line at the bottom; and a mask on top. Builder
 * and its two subclasses carry what to show, and createHeader and createView both end in create.
 * The views that pages switch later get fixed ids. Each icon frame keeps its tag and holds its
 * badge as its second child, which PageUtils.setBadge relies on.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.lanvotec.resource.ResourceIds;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;

/**
 * Builds a page's header bar: the back button, the title, the icon buttons on the right and the
 * loading spinner, with the mask that covers the bar while a load asks for it.
 */
public class HeaderFactory {
    /** What a header shows. HeaderConfig and Options are the same under the other pages' names. */
    public static class Builder {
        public String title;
        public boolean showBackButton;
        /** The page runs alone in the window: back closes the window. */
        public boolean standalone;
        public boolean showEditEntry;
        /**
         * Each entry is {icon resource, listener, tag}, read back by index in create; the icon and
         * the tag are stored as boxed Integers.
         */
        private final ArrayList<Object[]> buttons = new ArrayList<Object[]>();

        public void addButton(int iconRes, ClickListener listener) {
            addButton(iconRes, listener, 0, false);
        }

        /** The tag lets PageUtils.setBadge find the button; no caller gives the flag a meaning. */
        public void addButton(int iconRes, ClickListener listener, int tag, boolean flag) {
            buttons.add(new Object[] {iconRes, listener, tag});
        }
    }

    public static class HeaderConfig extends Builder {
    }

    public static class Options extends Builder {
        /** Shows the back button. */
        public boolean enabled;
    }

    public static View createHeader(Context context, PageController page, HeaderConfig config) {
        return create(context, page, config);
    }

    public static View createView(Context context, PageController page, Options options) {
        // This changes the caller's options: a true enabled turns the back button on, but a false
        // one never turns it off.
        options.showBackButton |= options.enabled;
        return create(context, page, options);
    }

    public static View create(Context context, final PageController page, final Builder builder) {
        // One height is shared by the bar, every icon, the spinner and the mask.
        int height = SysUtils.dip2px(context, 48);
        FrameLayout header = new FrameLayout(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        header.setBackgroundColor(context.getResources().getColor(ResourceIds.ColorRes.themeColor));
        // The window's close button sits at the bar's right end, so the bar keeps room for it
        // (PageController.updateCloseButton takes the room back when it hides the button).
        BaseActivity window = IntentHelper.getActivity();
        View close = window == null ? null : window.findViewById(Resources2.Id.closeButton);
        if (close != null) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the button reports its natural
            // width even before it has been laid out.
            close.measure(0, 0);
            // The right padding matches that width, so the bar, the indicator and the mask all
            // stop short of the close button.
            header.setPadding(0, 0, close.getMeasuredWidth(), 0);
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        Button back = new Button(context);
        back.setId(Resources2.Id.headerLeftButton);
        back.setText(R.string.kt_back);
        // standalone alone also shows the button, because back then closes the window.
        back.setVisibility(builder.showBackButton || builder.standalone ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                BaseActivity window = IntentHelper.getActivity();
                // The page counts as the last one only when it sits alone on the window's root
                // navigator; a page on any other navigator is just removed.
                boolean last = page.getAttachedNavigator() == IntentHelper.getNavigator()
                        && IntentHelper.getNavigator().getPageCount() == 1;
                // With no window up, back falls back to removing the page.
                if (window != null && (builder.standalone || last)) {
                    window.finish();
                } else {
                    page.removePage(page);
                }
            }
        });
        bar.addView(back);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        // A width of 0 with weight 1 lets the title take all the room the buttons leave, which
        // keeps the buttons at the right end.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        for (int i = 0; i < builder.buttons.size(); i++) {
            Object[] button = builder.buttons.get(i);
            FrameLayout frame = new FrameLayout(context);
            // The tag is the boxed Integer given to addButton, and findViewWithTag compares with
            // equals, so the int tag from PageUtils.setBadge finds it.
            frame.setTag(button[2]);
            ImageView icon = new ImageView(context);
            icon.setImageResource((Integer) button[0]);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            frame.addView(icon, new FrameLayout.LayoutParams(height, height));
            // The badge stays hidden until setBadge gives it a positive count.
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setBackgroundColor(Color.RED);
            badge.setVisibility(View.GONE);
            frame.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // Only the first icon gets the shared id, so findViewById on the header finds that
            // one.
            if (i == 0) {
                frame.setId(Resources2.Id.headerRightButton);
            }
            // Being a ClickListener, the icon throttles taps like other clicks.
            frame.setOnClickListener((ClickListener) button[1]);
            bar.addView(frame);
        }

        ProgressBar loading = new ProgressBar(context);
        loading.setId(Resources2.Id.loadingView);
        // INVISIBLE rather than GONE keeps the spinner's slot, so the buttons don't shift when it
        // shows.
        loading.setVisibility(View.INVISIBLE);
        bar.addView(loading, new LinearLayout.LayoutParams(height, height));

        View indicator = new View(context);
        indicator.setId(Resources2.Id.loadingIndicator);
        indicator.setBackgroundColor(Color.WHITE);
        indicator.setVisibility(View.INVISIBLE);
        header.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SysUtils.dip2px(context, 2), Gravity.BOTTOM));

        // Added last, the mask draws over the bar, and because it is clickable it takes the taps
        // meant for the buttons under it while it shows. Its colour is half-transparent black.
        View mask = new View(context);
        mask.setId(Resources2.Id.loadingMask);
        mask.setBackgroundColor(0x80000000);
        mask.setClickable(true);
        mask.setVisibility(View.GONE);
        header.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return header;
    }
}
