/*
 * Puts off making a page until the launcher is first shown, then pushes it onto the given
 * navigator with the app context; every later onShow does nothing.
 */
package com.elmetia.core.ui;

import android.view.animation.Animation;

import com.elmetia.core.AppContext;
import com.elmetia.widget.BasePage;
import com.elmetia.widget.PageNavigator;

/**
 * Opens a page on a navigator the first time it is shown; createPage makes the page.
 */
public abstract class BaseLauncherPage {
    private final PageNavigator navigator;
    private boolean created;

    public BaseLauncherPage(PageNavigator navigator) {
        this.navigator = navigator;
    }

    protected abstract void createPage();

    protected void showPage(BasePage page, Animation in, Animation out) {
        navigator.pushPage(AppContext.getContext(), page, in, out);
    }

    public void onShow() {
        if (!created) {
            // The flag is set before createPage runs, so an onShow reached from inside createPage
            // does not create a second page.
            created = true;
            createPage();
        }
    }
}
