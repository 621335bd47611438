/*
 * Subclasses supply only the title. The content view is a HeaderFactory header with a back button,
 * and once the view exists the list view is bound and reloading starts. The standalone flag comes
 * from the intent's "standalone-mode" extra and is false when the intent or the extra is missing.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * A list page under a header with its title and the back button (which closes the window in
 * standalone mode), that loads its list when its view is made.
 */
public abstract class BackListPage extends ListPage {
    private final boolean standalone;

    public BackListPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        standalone = intent != null && intent.getBooleanExtra("standalone-mode", false);
    }

    protected abstract String getTitle(Context context);

    @Override
    protected View createContentView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.standalone = standalone;
        header.title = getTitle(context);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        bindListView(getListView());
        reloadData();
    }
}
