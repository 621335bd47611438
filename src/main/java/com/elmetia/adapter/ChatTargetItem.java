/*
 * Shows one chat target as a list row and turns taps on it into events for the list's listener.
 * buildHolder caches the name view, the action view and the root view. clearHolder attaches two
 * click listeners: the action view sends event 1 and the whole row sends event 2, each with the
 * target. bindHolder writes the target's display name. release drops the target before the base
 * release, so a listener that fires afterwards sends null.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.TextView;

import com.elmetia.chat.KTChatTarget;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.res.Resources2;

/**
 * ChatList item
 */
public class ChatTargetItem extends ListItem   {
    /**
     * Set once by the constructor and nulled by release(). Both click listeners read it at click
     * time rather than capturing it.
     */
    protected KTChatTarget target;
    public ChatTargetItem(CellInfo cellInfo, KTChatTarget target) {
        setCellInfo(cellInfo);
        this.target = target;
    }

    @Override
    public CellData getData() {
        // No CellData is exposed for this row. The target reaches listeners through the click
        // events instead.
        return null;
    }

    protected ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();

        holder.nameView = (TextView) root.findViewById(Resources2.Id.chatTargetName);
        holder.actionView = (TextView) root.findViewById(Resources2.Id.chatTargetAction);
        holder.root = root;
        return holder;
    }

    protected void clearHolder(Object holder_) {
        final ViewHolder holder = (ViewHolder) holder_;
        // Event 1 comes from the action view. Because the root listener below is separate, a tap
        // on the action view and a tap elsewhere on the row give different event types.
        holder.actionView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendEvent(1, ChatTargetItem.this.target);
            }
        });
        holder.root.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendEvent(2, ChatTargetItem.this.target);
            }
        });
    }

    @Override
    protected void bindHolder(Object holder_, boolean fling) {
        ViewHolder holder = (ViewHolder) holder_;
        // When the target has been released or no holder was given, the name view keeps whatever
        // text it already had.
        if (target != null && holder != null) {
            holder.nameView.setText(target.displayName());
        }


    }

    @Override
    protected Object buildHolder(View root) {
        return createHolder(root);
    }

    @Override
    public String getTitle() {
        return "";
    }

    public void release() {
        // Cleared before super.release() so the row no longer holds the target once the base class
        // tears down.
        target = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.chatTargetItem;
    }

    static class ViewHolder {
        TextView nameView;
        TextView actionView;
        View root;
    }
}
