/*
 * Builds the community window and keeps its page stack in step with the activity's life. onCreate
 * loads the id tables, makes this window the app context, lays the page container under a close
 * button and registers the root navigator with IntentHelper. It then pushes the page that
 * IntentHelper.showPage left pending, or a new HotPage. onResume and onPause pass the window's
 * state to the top page only. onDestroy releases every page and gives the app context back to the
 * one it replaced.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.elmetia.core.AppContext;
import com.elmetia.hotpage.HotPage;
import com.elmetia.res.R;
import com.elmetia.res.Res;
import com.elmetia.res.Resources2;
import com.elmetia.widget.BasePage;
import com.elmetia.widget.PageNavigator;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resource.ResourceIds;

/**
 * The community window: its pages on one root navigator, the home page (HotPage) first unless
 * IntentHelper.showPage gave another, and a close button at the top right, over the room that
 * the headers keep for it, that takes the user back to the game. Back pops the top page, and
 * closes the window at the last one.
 */
public class BaseActivity extends Activity {
    /**
     * The window's root navigator, also handed to IntentHelper so that other pages push onto it.
     */
    private PageNavigator navigator;
    /**
     * The app context from before this window replaced it, put back in onDestroy.
     */
    private Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id tables load before any view below is given one of their ids.
        ResourceIds.loadIds(this);
        Resources2.loadIds(this);
        Res.loadIds(this);
        hostContext = AppContext.getContext();
        AppContext.set(this);

        FrameLayout root = new FrameLayout(this);
        ViewFlipper container = new ViewFlipper(this);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setId(Resources2.Id.closeButton);
        close.setText(R.string.kt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        navigator = new PageNavigator(this, container);
        // Registering happens before the pending page is taken, and it also clears the handled
        // start actions, so a new window runs them again.
        IntentHelper.register(this, navigator);
        BasePage page = IntentHelper.takePendingPage();
        NotificationCenter.postNotificationByName("kt.mainwindow.open");
        // The pending page is taken only once, so a later window opened without showPage starts on
        // HotPage.
        navigator.pushPage(this, page != null ? page : new HotPage(this), null, null);
    }

    @Override
    public void onBackPressed() {
        BasePage top = navigator.getTopPage();
        // With one page left, popping it would leave the window empty, so the window closes
        // instead.
        if (top == null || navigator.getPageCount() == 1) {
            finish();
        } else {
            navigator.removePage(this, top);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.set(this);
        BasePage top = navigator.getTopPage();
        // The check keeps onStart from running on a top page that is not paused.
        if (top != null && top.isPaused()) {
            top.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        BasePage top = navigator.getTopPage();
        if (top != null && !top.isPaused()) {
            top.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        navigator.removeAll(this);
        IntentHelper.unregister(this);
        // A newer window may already have made itself the context, so only this window's own entry
        // is rolled back.
        if (AppContext.getContext() == this) {
            AppContext.set(hostContext);
        }
        super.onDestroy();
    }
}
