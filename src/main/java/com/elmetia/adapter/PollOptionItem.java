/*
 * Shows one option of a poll held in a FeaturedModel: its image, numbered text, vote count,
 * percentage and bar. Taps become selection events, or a video opening. The constructor copies the
 * option at position and its vote entry and derives selectedId and layoutMode. Throughout binding
 * and clicks, optionId == selectedId marks the option as available, while other options are masked
 * and ignore row taps. bindHolder draws either the result layout (layout modes 1 and 2) or the
 * check box layout (mode 0). clearHolder wires cover and row taps according to displayMode. The
 * checked and disabled flags are shared among those listeners, onEvent and the next bind.
 */
package com.elmetia.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.Config;
import com.elmetia.core.Device;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.Screen;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.ReplyInfo;
import com.elmetia.model.VideoModel;
import com.elmetia.page.PageController;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.res.Resources2;

import java.util.ArrayList;

/**
 * item for form query poll options
 */
public class PollOptionItem extends ListItem {
    public int detailId;
    /**
     * Raw list with one Integer per poll option, in option order, filled by the constructor.
     */
    public ArrayList matchedIds;
    public FeaturedModel pollDetail;
    /**
     * Used as a loop variable in the constructor, then reset to this row's own option id.
     */
    public int optionId;
    /**
     * Either this option's id, when some poll detail has the same id, or 0 otherwise.
     */
    public int selectedId;
    public VideoModel detailVideo;
    private int votes;
    private int totalVotes;
    /**
     * Copied from pollInfo.displayMode. Values 1 and 2 decide how a row tap changes checked, and
     * in layout mode 0 both also hide the bar and text views.
     */
    private int displayMode;
    private String imageUrl;
    private String text;
    /**
     * 0 is the normal check box layout, 1 the compact result layout, and 2 the layout used when
     * the poll has no count. Modes 1 and 2 bind the same way.
     */
    private int layoutMode;
    private boolean isVoted;
    public ReplyInfo.PollOption option;
    public FeaturedModel poll;
    private boolean resultVisible;
    /**
     * True when no option in the whole poll has an image URL. Every row's cover is then removed
     * instead of left blank.
     */
    private boolean noImages;
    public int position;
    /**
     * Changed by row taps and by event 1 in onEvent, and drawn on the next bind.
     */
    private boolean checked;
    /** Set by the row's panel while its poll is closed or voted. */
    public boolean disabled = false;

    public PollOptionItem(CellInfo cellInfo, FeaturedModel poll, int position, boolean checked, boolean resultVisible) {
        setCellInfo(cellInfo);
        this.position = position;
        option = poll.pollInfo.options.get(position);
        this.poll = poll;
        this.resultVisible = resultVisible;
        matchedIds = new ArrayList();

        // Each option gets a matchedIds slot that starts at 0. The slot is overwritten only when
        // some detail's id equals the option's id, so each entry ends up as either 0 or that
        // option's own id.
        for (int index = 0; index < poll.pollInfo.options.size(); index++) {
            this.optionId = poll.pollInfo.options.get(index).id;
            matchedIds.add(0);
            for (int detailIndex = 0; detailIndex < poll.pollInfo.details.size();
                    detailIndex++) {
                this.detailId = (int) poll.pollInfo.details.get(detailIndex).id;
                if (this.optionId == this.detailId) {
                    matchedIds.set(index, this.detailId);
                }
            }
        }
        // The slot holds an Integer, and parsing its string form gives the same int. Example:
        // option ids [5, 7] and detail ids [7] give matchedIds [0, 7], so position 1 gets
        // selectedId 7 and counts as available, while position 0 gets 0 and is shown unavailable.
        this.selectedId = Integer.parseInt(String.valueOf(matchedIds.get(position)));

        // The loop above left optionId at the last option's id, so it is set back to this row's
        // option here.
        this.optionId = poll.pollInfo.options.get(position).id;
        // The first detail with this option's id supplies detailVideo and pollDetail. Both stay
        // null when no detail matches.
        for (FeaturedModel detail : poll.pollInfo.details) {
            if (detail.id == option.id) {
                detailVideo = detail.video;
                pollDetail = detail;
                break;
            }
        }
        // Unlike PhotoItem, no placeholder is set on this loader.
        itemLoader = new ImageLoader(this, ImageCacheManager.getInstance().getThumbnailCache());
        //set the ui mode
        displayMode = poll.pollInfo.displayMode;
        // Mode 2 is used when pollStats.count is zero or negative. Otherwise mode 1 is used for
        // compact polls and mode 0 for the rest.
        if (poll.pollStats.count <= 0) {
            layoutMode = 2;
        } else {
            if (poll.pollInfo.compact) {
                layoutMode = 1;
            } else {
                layoutMode = 0;
            }
        }
        // voteList is indexed by the same position as options, so it needs at least position + 1
        // entries.
        isVoted = poll.pollInfo.voteList.get(position).voted;
        totalVotes = poll.pollInfo.totalVotes;
        votes = poll.pollInfo.voteList.get(position).count;
        imageUrl = poll.pollInfo.options.get(position).imageUrl;
        text = poll.pollInfo.options.get(position).text;
        noImages = hasNoImages(poll);
        this.checked = checked;
        // A new row starts enabled; its panel disables its own rows only.
        disabled = false;
    }

    /**
     * Integer division truncates: 1 of 3 votes gives 33 and 2 of 3 gives 66. Zero votes or a zero
     * total give 0.
     */
    private int getPercent() {
        int val = 0;
        if (votes > 0 && totalVotes > 0) {
            val = votes * 100 / totalVotes;
        }
        return val;
    }

    /**
     * Scales the available width by this option's share of the votes. pollOptionMargin is read
     * twice, as the outer margin and as the inner margin. Example: width 1080, margin 16, image 96
     * gives 1032 without an image or 936 with one, and 1 of 4 votes then yields 258 or 234. With 0
     * votes and a total of 0, 0 / 0.0 is NaN and the cast gives 0.
     */
    private int getBarWidth() {
        int barWidth;
        Resources rs = AppContext.getContext().getResources();
        int layout_margin = rs.getDimensionPixelSize(Resources2.DimenIds.pollOptionMargin);
        int image_size = rs.getDimensionPixelSize(Resources2.DimenIds.pollOptionImageSize);
        int margin_inner = rs.getDimensionPixelSize(Resources2.DimenIds.pollOptionMargin);
        int max_width_normal = Screen.rect.width() - layout_margin * 2 - margin_inner;
        int max_width_image = Screen.rect.width() - layout_margin * 2 - image_size - margin_inner;
        // The narrower width is used when any option in the poll has an image, even if this one
        // does not.
        if (!noImages || !TextUtils.isEmpty(imageUrl)) {
            barWidth = max_width_image;
        } else {
            barWidth = max_width_normal;
        }
        return (int) (barWidth * (votes / (double) totalVotes));
    }

    @Override
    public CellData getData() {
        return option;
    }

    protected ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();
        holder.cover = (ImageView) root.findViewById(Resources2.Id.pollOptionImage);
        holder.tickView = (ImageView) root.findViewById(Resources2.Id.pollOptionTick);
        holder.maskView = (ImageView) root.findViewById(Resources2.Id.pollOptionMask);
        holder.textView = (TextView) root.findViewById(Resources2.Id.pollOptionText);
        holder.checkBox = (CheckBox) root.findViewById(Resources2.Id.pollOptionCheck);
        holder.barView = (TextView) root.findViewById(Resources2.Id.pollOptionBar);
        holder.countView = (TextView) root.findViewById(Resources2.Id.pollOptionCount);
        holder.barLayout = (LinearLayout) root.findViewById(Resources2.Id.pollOptionBarLayout);
        holder.root = root;
        return holder;
    }

    @Override
    public void onEvent(int eventType, int eventStatus, Object eventData) {
        // The base handling runs first. Event 1 then unchecks this row, which shows on the next
        // bind.
        super.onEvent(eventType, eventStatus, eventData);
        switch (eventType) {
            case 1:
                checked = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearHolder(Object holder_) {
        final ViewHolder holder = (ViewHolder) holder_;
        holder.cover.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // For type 1 options, a cover tap votes, but only on available options. Other
                // types send event 3 with the unresized image URL.
                if (option.type == 1) {
                    if (optionId == selectedId) {
                        vote();
                    }
                } else {
                    sendEvent(3, imageUrl);
                }
            }
        });
        // disabled is checked both here and inside the click, because it can change after the
        // listener was attached.
        if (disabled) {
            holder.root.setOnClickListener(null);
        } else {
            holder.root.setOnClickListener(new ClickListener() {
                @Override
                public long clickInterval(){
                    return 200;
                }


                @Override
                public void onViewClick(View v) {
                    if (disabled) {
                        return;
                    }

                    // In display mode 1, a tap can only check an available row, never uncheck it,
                    // and reports event 1 with this item.
                    if (displayMode == 1) {

                        if (!checked) {

                            if (optionId == selectedId) {
                                checked = true;
                                sendEvent(1, PollOptionItem.this);
                            }
                        }
                    }
                    // In display mode 2, the tap toggles according to the check box's on-screen
                    // state rather than the checked field. Unchecking sends event 2 and checking
                    // sends event 1, in both cases only for available options.
                    if (displayMode == 2) {

                        if (holder.checkBox.isChecked()) {
                            if (optionId == selectedId) {
                                checked = false;
                                holder.checkBox.setChecked(false);
                                sendEvent(2, PollOptionItem.this);
                            }
                        } else {
                            if (optionId == selectedId) {
                                checked = true;
                                holder.checkBox.setChecked(true);
                                sendEvent(1, PollOptionItem.this);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void bindHolder(Object holder_, boolean fling) {
        final ViewHolder holder = (ViewHolder) holder_;
        // The tick marks type 1 options, the same type whose cover tap calls vote().
        if (option.type == 1) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.GONE);
        }
        if (option != null && holder != null) {
            // GONE removes the cover when no option has images. INVISIBLE keeps its space when
            // other options have images but this one does not.
            if (this.noImages) {
                holder.cover.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                itemLoader.displayImage(ImageUrlBuilder.resize(imageUrl, ImageSize.thumbSize,
                        ImageSize.thumbSize), holder.cover, !fling);
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.INVISIBLE);
            }
            // Options are numbered from 1, so position 0 shows as "1. " followed by the text.
            holder.textView.setText((position + 1) + ". " + text);
        }

        // Case 1 has no body and falls through to case 2, so the compact layout and the no-count
        // layout share one result layout.
        switch (layoutMode) {
            //compact
            case 1:
                //no vote mode
            case 2:
                // An unavailable option is masked, loses its cover, and has its text replaced by
                // the unavailable string.
                if (optionId != selectedId) {
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.cover.setVisibility(View.GONE);
                    holder.textView.setText(Resources2.Strings.pollOptionUnavailable);
                } else {
                    holder.maskView.setVisibility(View.GONE);
                }
                // The bar is highlighted once the user has voted for this option, when results are
                // visible, or when the row is checked.
                boolean show_line = false;
                if (isVoted) {
                    show_line = true;
                } else if (resultVisible) {
                    show_line = true;
                } else if (checked) {
                    show_line = true;
                }
                if (show_line) {
                    // The highlighted row also gets the voted string after the count. Example: 12
                    // of 40 votes shows the formatted count, " (30%)" and then that string.
                    holder.barLayout.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    holder.countView.setText(ImageUrlBuilder.formatCount(Integer.toString(votes), 3) +
                            " (" + getPercent() + "%)" +
                            AppContext.getContext().getString(Resources2.Strings.pollVoted));
                } else {
                    holder.barLayout.setBackgroundColor(Color.parseColor("#0a000000"));
                    holder.countView.setText(ImageUrlBuilder.formatCount(Integer.toString(votes), 3) +
                            " (" + getPercent() + "%)");
                }
                //非复选框
                holder.checkBox.setVisibility(View.GONE);
                // A row recycled from the normal layout may have these hidden.
                holder.barView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.countView.setTextAppearance(AppContext.getContext(), Resources2.Styles.pollOptionResult);
                // The bar's width reflects this option's share of the total votes.
                holder.barView.setWidth(getBarWidth());
                break;
            //normal
            case 0:
                // Both display modes hide the same views. Under any other display mode, the bar
                // and text keep their previous visibility.
                if (displayMode == 1) {
                    holder.barView.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                } else if (displayMode == 2) {
                    holder.barView.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                }
                holder.countView.setTextAppearance(AppContext.getContext(), Resources2.Styles.pollOptionText);
                // In this layout the count view carries the option text instead of a count.
                if (optionId == selectedId) {
                    holder.countView.setText(text);
                    holder.maskView.setVisibility(View.GONE);
                } else {
                    holder.maskView.setVisibility(View.VISIBLE);
                    holder.cover.setVisibility(View.GONE);
                    holder.countView.setText(Resources2.Strings.pollOptionUnavailable);
                }
                holder.checkBox.setChecked(checked);
                // A row recycled from the result layout has its check box hidden.
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Re-enabled on every bind. disabled acts only through the listeners that clearHolder
        // installs.
        holder.root.setEnabled(true);
        holder.root.setClickable(true);
    }

    static class ViewHolder {
        View root;
        ImageView cover;
        TextView textView;
        CheckBox checkBox;
        ImageView tickView;
        ImageView maskView;
        TextView barView;
        TextView countView;
        LinearLayout barLayout;
    }

    public boolean hasNoImages(FeaturedModel poll) {
        // A null options list counts as having no images.
        if (poll.pollInfo.options != null) {
            for (int index = 0; index < poll.pollInfo.options.size(); index++) {
                if (!TextUtils.isEmpty(poll.pollInfo.options.get(index).imageUrl)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected Object buildHolder(View root) {
        return createHolder(root);

    }

    @Override
    public String getTitle() {
        // The title is just the zero-based position, e.g. "0" for the first option.
        return this.position + "";
    }

    public void release() {
        // The option is dropped before the base release.
        option = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.pollOptionItem;
    }

    /**
     * Shows the unsupported toast when the device name is "osVersion" or "plugin"
     * (case-insensitive). Otherwise, for matched options, it logs and opens detailVideo.
     */
    public void vote() {
        Device.DeviceInfo deviceInfo = Config.deviceInfo.get();
        // Calling equalsIgnoreCase on the literal makes a null device name compare as false, so it
        // falls through to the else branch.
        if("osVersion".equalsIgnoreCase(deviceInfo.name)
                ||"plugin".equalsIgnoreCase(deviceInfo.name)) {
            ImageUrlBuilder.showToast(Resources2.Strings.voteUnsupported);
        } else {
            // Only an available option logs the vote and opens the matched detail's video, in the
            // controller that IntentHelper currently returns.
            if (optionId == selectedId) {
            // The voted option's id; detailId only holds the last detail id the constructor saw.
            UiHelper.logOption(optionId);
            UiHelper.openVideo(detailVideo, pollDetail, (PageController) IntentHelper.getInstance().getController());}
        }
    }
}
