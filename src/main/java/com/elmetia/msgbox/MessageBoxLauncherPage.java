/*
 * Launcher page that shows the message list page with no intent, which leaves it out of standalone
 * mode, and marks the open-msgbox action handled before showing.
 */
package com.elmetia.msgbox;

import com.elmetia.core.AppContext;
import com.elmetia.core.ui.BaseLauncherPage;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.widget.PageNavigator;

public class MessageBoxLauncherPage extends BaseLauncherPage {

    public MessageBoxLauncherPage(PageNavigator pageNavigator) {
        super(pageNavigator);
    }

    @Override
    protected void createPage() {
        MessageBoxListPage messageBoxListPage = new MessageBoxListPage(AppContext.getContext(), null);
        showPage(messageBoxListPage, null, null);
    }

    @Override
    public void onShow() {
        IntentHelper.markActionHandled("action-open-msgbox");
        super.onShow();
    }

}
