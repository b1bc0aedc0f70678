/*
 * Shows recent search words as a title followed by one clickable row per word. The list is loaded
 * from the shared cache as a JSON array when the view is built. Each addRecord writes the list
 * back and rebuilds the rows, so the cache and the screen stay in step. Clicks are passed to the
 * listener as the record's text.
 */
package com.quaralia.ui.component.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.ui.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：最近的搜索词（最新在前，最多 MAX_RECORDS 条），点击一条即再次搜索。
 */
public class SearchRecordView extends LinearLayout {
    private static final String KEY_RECORDS = "search_record";
    /**
     * Once the list is longer than this, the oldest entries are dropped.
     */
    private static final int MAX_RECORDS = 10;

    public interface SearchRecordListener {
        void onRecordClick(String record);
    }

    /**
     * Kept newest first; this order is both the order stored in the cache and the order of the
     * rows.
     */
    private final List<String> records = new ArrayList<String>();
    private SearchRecordListener listener;

    public SearchRecordView(Context context) {
        this(context, null);
    }

    public SearchRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        try {
            // Stored text that cannot be parsed throws JSONException and leaves the list empty.
            JSONArray array = new JSONArray(CacheStore.getValue(KEY_RECORDS));
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getString(i));
            }
        } catch (JSONException e) {
            // 尚无记录
        }
        // Builds the rows now, so the view is hidden at once when there is no history.
        refresh();
    }

    public void setSearchRecordListener(SearchRecordListener listener) {
        this.listener = listener;
    }

    /** 记下一次搜索，已有的同名记录移到最前 */
    public void addRecord(String record) {
        // Empty words are not recorded.
        if (TextUtils.isEmpty(record)) {
            return;
        }
        // Removing by equals moves an existing word to the front instead of adding it twice; for
        // example, [a, b, c] plus b gives [b, a, c].
        records.remove(record);
        records.add(0, record);
        // Trims from the end, which is the oldest side; an eleventh word drops the last entry.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        // The whole list is written back on every add.
        CacheStore.put(KEY_RECORDS, new JSONArray(records).toString());
        refresh();
    }

    private void refresh() {
        // The rows are rebuilt from scratch each time, so removed words cannot leave stale rows
        // behind.
        removeAllViews();
        setVisibility(records.isEmpty() ? GONE : VISIBLE);
        if (records.isEmpty()) {
            return;
        }
        // A padding of 12 dp, converted to pixels; for example, 36 px at a density of 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(getContext());
        title.setText(R.string.search_record_title);
        title.setPadding(padding, padding, padding, padding / 2);
        addView(title);
        for (final String record : records) {
            TextView item = new TextView(getContext());
            item.setText(record);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so it can be set after the rows were
                    // built.
                    if (listener != null) {
                        listener.onRecordClick(record);
                    }
                }
            });
            addView(item);
        }
    }
}
