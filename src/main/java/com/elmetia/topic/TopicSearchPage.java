/*
 * A topic list page with two states keyed on keyword: while it is null the page lists the stored
 * search history as tappable rows, and once set it loads topics from the topic/search endpoint
 * through the base list's paging. search() trims the input, records it in SearchHistory, sets
 * keyword and refreshes, which leads through reload into the matching state. Typing asks
 * TopicActions for suggestions shown as a menu; choosing one, tapping a history row or pressing
 * the search button all end in search().
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.elmetia.adapter.TextClickItem;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.SearchEntry;
import com.elmetia.res.R;
import com.elmetia.widget.menu.MenuBase;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.util.ArrayList;

/**
 * Searches the topics by a keyword. While the user types, the matching keywords of the history
 * and of the server are offered; a search keeps its keyword in the history (SearchHistory). Until
 * the first search the page lists the history, which its header button clears.
 */
public class TopicSearchPage extends CategoryTopicPage {
    private EditText input;
    private String keyword;

    public TopicSearchPage(Context context, Intent intent) {
        // The params are null, as this page reads none.
        super(context, intent, null);
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = R.layout.kt_topic_search;
    }

    @Override
    protected View createContentView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(R.string.kt_search_title);
        // The stored history is cleared, and the list is reloaded only while it shows the history,
        // since search results do not depend on it.
        header.addButton(R.drawable.kt_clear_icon, new ClickListener() {
            @Override
            public void onViewClick(View view) {
                SearchHistory history = new SearchHistory(getContext());
                history.openDatabase();
                history.clearAll();
                history.closeDatabase();
                if (keyword == null) {
                    refresh();
                }
            }
        });
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        input = (EditText) contentView.findViewById(R.id.kt_search_input);
        contentView.findViewById(R.id.kt_search_button).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                search(input.getText().toString());
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change asks for suggestions, including when the field is emptied.
                TopicActions.loadSearchSuggestions(input, TopicSearchPage.this, s.toString(), new MenuBase.MenuItemListener() {
                    @Override
                    public void onMenuShown(MenuBase menu) {
                    }

                    @Override
                    public void onMenuItemSelected(MenuBase menu, MenuItem item) {
                        search(String.valueOf(item.getTitle()));
                    }
                });
            }
        });
        super.onViewCreated(context, contentView);
    }

    /** Keeps the keyword in the history and shows the topics that hold it. */
    void search(String text) {
        String trimmed = text.trim();
        // Blank or whitespace-only text does nothing: no history entry and no refresh.
        if (trimmed.length() == 0) {
            return;
        }
        // Closes the suggestion popup before the results load.
        PopupMenu.dismiss();
        SearchEntry entry = new SearchEntry();
        entry.keyword = trimmed;
        SearchHistory history = new SearchHistory(getContext());
        history.openDatabase();
        history.addSearchEntry(entry);
        history.closeDatabase();
        // Nothing in this class sets keyword back to null, so after the first search the page
        // stays in search mode.
        keyword = trimmed;
        refresh();
    }

    @Override
    protected KTNetRequest createRequest(int offset, KTNetRequestAdapter adapter) {
        // The keyword is sent as the "keyword" parameter, while the offset and page size come from
        // the base list's paging.
        return PublishApi.getTopicPage("topic/search", "keyword", keyword, offset, getPageSize(), adapter);
    }

    @Override
    protected void reload() {
        if (keyword != null) {
            super.reload();
            return;
        }
        // History state: the rows come from the database, not from a request.
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        for (SearchEntry entry : SearchHistoryLoader.loadHistory(getContext())) {
            rows.add(new TextClickItem(this, entry.keyword));
        }
        // The adapter is replaced directly rather than through the base paging.
        listView.setAdapter(new ListAdapter(getContext(), listView, rows));
        showContent();
        // Ends the loading state with no data and no failure.
        finishLoading(null, false, Integer.MAX_VALUE);
    }

    @Override
    public void onCellAction(ListItem item, int action, Object data) {
        if (item instanceof TextClickItem) {
            // The tapped keyword is put into the box and then searched, as if typed and submitted.
            input.setText((String) data);
            search((String) data);
        } else {
            super.onCellAction(item, action, data);
        }
    }
}
