/*
 * Shows a draft that is being published as a list row backed by a PublishTask. bindData fills the
 * title line from the draft, colors it and shows the progress bar only while the task state is 1.
 * handleEvent pushes new progress values into the bar and into task.progress, and the cancel
 * button cancels the task. Data and key come from the task's draft; release drops the task, after
 * which bindData returns early and bindListeners clears the cancel listener.
 */
package com.elmetia.feed.cell;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.draft.PublishTask;
import com.elmetia.res.Resources2;
import com.elmetia.tools.EmojiParser;
import com.elmetia.tools.ImageUrlBuilder;

@SuppressLint("ResourceAsColor")
public class ProgressCell extends ListItem {

    /**
     * View references looked up once per inflated row; handleEvent expects to find this holder as
     * the view's tag.
     */
    static class ProgressViewHolder {
        TextView    titleText;
        View        cancelButton;
        ProgressBar progressBar;
    }

    private PublishTask task;

    public ProgressCell(CellInfo info, PublishTask publishTask) {
        setCellInfo(info);
        this.task = publishTask;
    }

    @Override
    public View getView(View convertView, boolean isViewBusy) {
        final View view = super.getView(convertView, isViewBusy);
        viewBound = true;
        return view;
    }

    @Override
    public CellData getData() {
        // The row's data is the task's draft, so it is there only while the task still holds it.
        return task.publishData;
    }

    protected ProgressViewHolder createViewHolder(final View contentView) {
        ProgressViewHolder vh = new ProgressViewHolder();
        vh.titleText = (TextView) contentView.findViewById(Resources2.Id.header);
        vh.cancelButton = contentView.findViewById(Resources2.Id.cancel);
        vh.progressBar = (ProgressBar) contentView.findViewById(Resources2.Id.progress);
        return vh;
    }

    @Override
    public void handleEvent(int what, int arg1, Object obj) {
        switch (what) {
        case 1: // progress update, obj is the cell view
            // obj must be the row's view with a ProgressViewHolder tag; a null view ignores the
            // update.
            View view = (View) (obj);
            if (view != null) {
                KTLog.d("", "dbg.handleEvent:arg1=" + arg1 + ",obj=" + obj);
                ProgressViewHolder vh = (ProgressViewHolder) view.getTag();
                // Only a changed value is applied; storing it in task.progress lets a later
                // bindData restore the same position.
                if (vh.progressBar.getProgress() != arg1) {
                    task.progress = arg1;
                    vh.progressBar.setProgress(arg1);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void bindListeners(Object viewHolder) {
        // The cancel button is only wired while the task is not yet cancelled; otherwise a recycled
        // view loses the listener of the cell it showed before.
        if (task != null && !task.isCancelled()) {
            final ProgressViewHolder vh = (ProgressViewHolder) viewHolder;
            vh.cancelButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    task.cancel();
                    ImageUrlBuilder.show(AppContext.get().getString(Resources2.Strings.publishCancelled));
                }
            });
        } else {
            ((ProgressViewHolder) viewHolder).cancelButton.setOnClickListener(null);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void bindData(Object viewHolder, boolean busy) {
        // A cancelled task is bound too, so a recycled view shows its draft and no cancel button.
        if (task == null) {
            return;
        }

        ProgressViewHolder vh = (ProgressViewHolder) viewHolder;
        if (vh == null) {
            return;
        }
        // Example: an empty title, content "hi" and images give "[" + the imageTag string + "]
        // hi", which is then parsed for emoji.
        String text = TextUtils.isEmpty(task.publishData.title) ? task.publishData.content : task.publishData.title;
        if(task.publishData.hasImages()){
            text = ('['+AppContext.get().getString(Resources2.Strings.imageTag)+']'+' '+text);
        }
        CharSequence cs = EmojiParser.parse(AppContext.get(), text);
        vh.titleText.setText(cs);
        
        // state 1: the task is running
        int colorRes = (task.state == 1 ? Resources2.Colors.textRunning : Resources2.Colors.textNormal);
        // The cancel button hides once the task is cancelled, while the title color and the
        // progress bar follow state 1 only.
        vh.cancelButton.setVisibility((task.isCancelled() ? View.GONE : View.VISIBLE));
        vh.titleText.setTextColor(AppContext.get().getResources().getColor(colorRes));

        if (task.state == 1) {
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.progressBar.setProgress(task.progress);
        } else {
            vh.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected Object createHolder(View contentView) {
        return createViewHolder(contentView);
    }

    @Override
    public String getKey() {
        // Keyed by the draft's id, the same key PublishCell uses.
        return String.valueOf(task.publishData.getIdString());
    }

    @Override
    protected boolean isHolder(Object viewHolder) {
        return viewHolder instanceof ProgressViewHolder;
    }

    @Override
    public void release() {
        task = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.publishProgressItem;
    }
}
