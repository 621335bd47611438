/*
 * Shows the available categories as selectable chips for a draft and keeps the draft's category
 * field in step with the chosen chip. The draft arrives in the params map under "draft". When the
 * view is created, the chips are filled from the shared FeatureGate.categories list and the chip
 * for the draft's current category is selected. A click handler later writes the clicked
 * category's id back into the same draft object.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.draft.Draft;
import com.elmetia.model.FeatureGate;
import com.elmetia.page.PageController;
import com.elmetia.res.Resources2;
import com.elmetia.widget.KTLineWrapLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class DraftCategoryPage extends PageController {

    KTLineWrapLayout lineWrapLayout;

    public DraftCategoryPage(Context hostContext, Intent intent, HashMap<String, Object> params) {
        super(hostContext, intent, params);
        if (params != null) {
            // setupCategories reads and writes draft.category, so this page needs a Draft under
            // the "draft" key.
            draft = (Draft) params.get("draft");
        }
    }

    private Draft draft;

    private void setupCategories(View page, boolean firstLoad) {
        // The first view passed in is kept, and later calls look up the chip layout in that same
        // view.
        if (rootView == null) {
            rootView = page;
        }
        lineWrapLayout = (KTLineWrapLayout) rootView.findViewById(Resources2.Id.categoryWrapLayout);
        final ArrayList<FeatureGate.Category> categories = FeatureGate.categories;

        final ArrayList<String> names = new ArrayList<String>();

        // An empty category list leaves the chip names empty and the draft's category untouched.
        if (categories.size() > 0) {
            int i = 0;
            for (FeatureGate.Category c : categories) {
                names.add(c.name);

                // Selects the chip whose category id equals the draft's. Example: ids [5, 9] with
                // draft.category 9 select index 1.
                if (c.id == draft.category) {
                    draft.category = categories.get(i).id;
                    lineWrapLayout.setSelectedIndex(i);
                }

                i++;
            }

            // Fall back to the first category when the draft has none yet
            if (draft.category == 0) {
                // Example: ids [5, 9] with draft.category 0 set the draft's category to 5.
                draft.category = categories.get(0).id;
            }
        }

        lineWrapLayout.setItems(names);

        lineWrapLayout.setOnItemClickListener(new KTLineWrapLayout.OnItemClickListener() {

            @Override
            public void onItemClick(View parent, String text) {
                String title = ((TextView) parent).getText().toString();

                // With duplicate names every match runs, so the last matching category's index and
                // id win.
                for (int i = 0; i < categories.size(); i++) {

                    // The chip's label is the category's name (setItems above), so only that
                    // category matches, not one whose name merely ends the label.
                    if (title.equals(categories.get(i).name)) {
                        lineWrapLayout.setSelectedIndex(i);
                        draft.category = categories.get(i).id;
                    }
                }
            }
        });
    }

    private View rootView;

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        this.setupCategories(contentView, true);

        this.showContent();
    }

    @Override
    public void onRelease(Context context) {
        super.onRelease(context);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = Resources2.Layout.draftCategoryPage;
    }
}
