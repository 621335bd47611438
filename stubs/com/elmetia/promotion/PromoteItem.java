package com.elmetia.promotion;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for one ad of the promotion (ad) service, which is outside this project: the service
 * serves no ad here, so an ad exists only when a caller makes one. Its view is a plain label with
 * the ad's key, made once; it counts the times it was reported as seen.
 */
public class PromoteItem {
    private final String key;
    private View view;
    private int reports;

    public PromoteItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The ad's view: the same view on every call, so a caller may move it to another parent. */
    public View createView(Context context) {
        if (view == null) {
            TextView label = new TextView(context);
            label.setText(key);
            view = label;
        }
        return view;
    }

    /** The ad was seen. */
    public void report() {
        reports++;
    }

    public int getReportCount() {
        return reports;
    }
}
