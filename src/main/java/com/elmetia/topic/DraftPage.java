/*
 * Edits a Draft for either a new topic or a reply (draft.type 1) and keeps it persisted on every
 * change. onViewCreated fills the fields from the draft, adds text watchers that write the title
 * and text back and save, and wires the photo, category, video and send buttons. bindAttachments
 * redraws the photo grid, the video line and the category label from the draft, and changed()
 * pairs that redraw with a save, so every attachment edit goes through it. Sending saves the image
 * files and the draft, queues the draft with TopicActions and closes the page, finishing the
 * activity when standalone.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elmetia.adapter.PhotoAdapter;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.draft.Draft;
import com.elmetia.draft.DraftManager;
import com.elmetia.listener.PhotoRequestListener;
import com.elmetia.model.DraftImage;
import com.elmetia.model.FeatureGate;
import com.elmetia.page.PageController;
import com.elmetia.photo.picker.PhotoRequestPage;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.lanvotec.util.KTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes a draft (param "draft"): a topic's title, text, photos, video and category, or a reply's
 * text and photos under the topic it answers. Each change is saved (DraftManager). Send queues it
 * for publishing (TopicActions.enqueueDraft) and closes the page; in standalone mode (the intent's
 * "standalone-mode") closing it closes the window.
 */
public class DraftPage extends PageController implements CellInfo {
    private final Draft draft;
    private final boolean standalone;
    private GridView photos;
    private TextView category;
    private TextView video;

    public DraftPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // The draft object is shared: the category page receives it and the photo picker's
        // callback writes into it, and this page reads their edits back through changed().
        draft = (Draft) params.get("draft");
        // A null intent counts as not standalone.
        standalone = intent != null && intent.getBooleanExtra("standalone-mode", false);
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = R.layout.kt_draft;
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.standalone = standalone;
        // Type 1 is treated as a reply throughout this page, and any other type as a topic.
        header.title = context.getString(draft.type == 1 ? R.string.kt_draft_reply_title : R.string.kt_draft_topic_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        TextView quote = (TextView) contentView.findViewById(R.id.kt_draft_quote);
        EditText title = (EditText) contentView.findViewById(R.id.kt_draft_title);
        EditText content = (EditText) contentView.findViewById(R.id.kt_draft_content);
        photos = (GridView) contentView.findViewById(R.id.kt_draft_photos);
        category = (TextView) contentView.findViewById(R.id.kt_draft_category);
        video = (TextView) contentView.findViewById(R.id.kt_draft_video);
        boolean reply = draft.type == 1;
        quote.setVisibility(reply ? View.VISIBLE : View.GONE);
        if (reply) {
            // A reply quotes the answered topic by its title, or by its text when the title is
            // null or empty.
            quote.setText(TextUtils.isEmpty(draft.originalTopic.title) ? draft.originalTopic.content : draft.originalTopic.title);
        }
        title.setVisibility(reply ? View.GONE : View.VISIBLE);
        // Category picking is hidden for replies and whenever FeatureGate lists no categories.
        category.setVisibility(reply || FeatureGate.categories.isEmpty() ? View.GONE : View.VISIBLE);
        // The text is filled in before the watchers are added, so loading the saved title and text
        // does not trigger a save.
        title.setText(draft.title);
        content.setText(draft.content);
        title.addTextChangedListener(new Change(true));
        content.addTextChangedListener(new Change(false));
        contentView.findViewById(R.id.kt_draft_add_photo).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                pickPhotos();
            }
        });
        category.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("draft", draft);
                pushPage(new DraftCategoryPage(getHostContext(), null, params));
            }
        });
        video.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Tapping the video line removes the video, and changed() then hides the line and
                // saves.
                draft.video = null;
                changed();
            }
        });
        contentView.findViewById(R.id.kt_draft_send).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                send();
            }
        });
        bindAttachments();
        showContent();
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        // category is assigned only in onViewCreated, so this check keeps changed() from touching
        // views that do not exist yet.
        if (category != null) {
            // Shown again, as after the category page, which sets the draft's category.
            changed();
        }
    }

    /** The photos, the video and the category as the draft has them. */
    private void bindAttachments() {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        for (DraftImage image : new ArrayList<DraftImage>(draft.images)) {
            rows.add(new PhotoAdapter(this, image));
        }
        // A new adapter replaces the old one on every call, so removed photos vanish and added
        // ones appear without incremental updates.
        photos.setAdapter(new ListAdapter(getHostContext(), photos, rows));
        video.setVisibility(draft.video == null ? View.GONE : View.VISIBLE);
        if (draft.video != null) {
            video.setText(getHostContext().getString(R.string.kt_draft_video, draft.video.path));
        }
        // The label defaults to the no-category string, and when several categories share the id
        // the last one wins. Example: draft.category 4 with no category of id 4 keeps the default.
        String name = getHostContext().getString(R.string.kt_draft_category_none);
        for (FeatureGate.Category c : FeatureGate.categories) {
            if (c.id == draft.category) {
                name = c.name;
            }
        }
        category.setText(name);
    }

    private void changed() {
        bindAttachments();
        DraftManager.saveDraft(getHostContext(), draft);
    }

    private void pickPhotos() {
        // The limit is checked before the picker opens: with ImageSize.maxCount photos already
        // attached, only a message appears.
        if (draft.images.size() >= ImageSize.maxCount) {
            ImageUrlBuilder.showMessage(ImageUrlBuilder.format(getHostContext().getString(R.string.kt_draft_photos_full),
                    ImageSize.maxCount));
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("photoRequestListener", new PhotoRequestListener() {
            @Override
            public void onPhotosReady(ArrayList<DraftImage> picked) {
                for (DraftImage image : picked) {
                    // The picker may return more than fit. Example: with a limit of 9 and 7
                    // attached, picking 4 keeps the first 2 and drops the other 2.
                    if (draft.images.size() < ImageSize.maxCount) {
                        draft.images.add(image);
                    }
                }
                // changed() runs even when nothing was added.
                changed();
            }
        });
        pushPage(new PhotoRequestPage(getHostContext(), new Intent(), params));
    }

    /** A photo's badge removes it; tapping the photo shows the photos. */
    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // Removal matches the row's data by equality, then the grid is rebuilt and the draft
        // saved.
        if (action == 0) {
            draft.images.remove(data);
            changed();
        } else if (action == 1) {
            Intent intent = new Intent();
            intent.putExtra("image_isPreview", true);
            // The position is the tapped image's index in the draft's list, and -1 if it is no
            // longer there.
            intent.putExtra("image_postion", draft.images.indexOf(data));
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The viewer gets a copy of the list, so changes to the list it holds do not reach the
            // draft's list.
            params.put("image_urls", new ArrayList<DraftImage>(draft.images));
            UiHelper.startActivityWithParams(intent, params, this);
        }
    }

    private void send() {
        // The images are made files of the app's own before the upload reads them.
        for (DraftImage image : new ArrayList<DraftImage>(draft.images)) {
            try {
                image.save();
            } catch (IOException e) {
                KTLog.d("KTDraftPage", "", e);
            }
        }
        // Saved again after the images, so the stored draft matches what is queued.
        DraftManager.saveDraft(getHostContext(), draft);
        TopicActions.enqueueDraft(draft);
        ImageUrlBuilder.showToast(R.string.kt_draft_sending);
        close();
    }

    private void close() {
        // Standalone mode finishes the activity only if IntentHelper has one; otherwise, as in
        // embedded mode, only this page is removed.
        if (standalone && IntentHelper.getActivity() != null) {
            IntentHelper.getActivity().finish();
        } else {
            removePage(this);
        }
    }

    /** Keeps the title's or the text's changes in the draft and saves it. */
    private class Change implements TextWatcher {
        private final boolean title;

        Change(boolean title) {
            this.title = title;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (title) {
                draft.title = s.toString();
            } else {
                draft.content = s.toString();
            }
            // Every text change saves the whole draft.
            DraftManager.saveDraft(getHostContext(), draft);
        }
    }
}
