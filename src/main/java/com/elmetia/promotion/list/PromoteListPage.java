package com.elmetia.promotion.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elmetia.page.PageController;

/**
 * The promoted games, which the more-games button opens.
 */
public class PromoteListPage extends PageController {
    public PromoteListPage(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected View createDefaultView(Context context) {
        return new ListView(context);
    }
}
