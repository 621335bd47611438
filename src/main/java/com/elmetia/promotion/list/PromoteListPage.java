/*
 * Lists promoted games: reload hands a games request to addRequest, buildRows turns each entry of
 * the response into one CrossPromotionAdapter row, and onItemAction updates a row's view once that
 * row has been drawn.
 */
package com.elmetia.promotion.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.adapter.CrossPromotionAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.api.PromotionSender;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.model.CrossPromotion;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.res.R;

import java.util.ArrayList;

/**
 * The promoted games from the server, which the more-games button opens; a row's cover or its
 * "more" logs the download and opens the game's link.
 */
public class PromoteListPage extends BackListPage {
    public PromoteListPage(Context context, Intent intent) {
        super(context, intent, null);
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.kt_more_games);
    }

    @Override
    protected void reload() {
        addRequest(PromotionSender.createGamesRequest(createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // data must be an ItemListResponse and every entry a CrossPromotion, or the casts throw
        // ClassCastException; an empty entry list gives an empty row list.
        for (JsonModel game : ((ItemListResponse) data).getEntries()) {
            // rows.size() is read before the add, so it is this row's zero-based position: the
            // first game gets 0, the third gets 2.
            rows.add(new CrossPromotionAdapter((CrossPromotion) game, this, rows.size()));
        }
        return rows;
    }

    /** 110: a row was drawn; its subtitle is bound as expandable text. */
    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        if (action == 110) {
            View row = UiHelper.findItemView(getListView(), item);
            // When no view is found for the item, the update is skipped.
            if (row != null) {
                item.update(4, 0, row);
            }
        }
    }
}
