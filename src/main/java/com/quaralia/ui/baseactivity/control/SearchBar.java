package com.quaralia.ui.baseactivity.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * The search box under a page's nav bar. A search typed there goes to the page's onNbSearch, and
 * emptying it to onNbSearchClear; with setOnClick it becomes a button instead.
 */
public class SearchBar {
    public View searchButton;
    private final ActivityControl control;
    private EditText searchEdit;

    public SearchBar(ActivityControl control) {
        this.control = control;
    }

    /**
     * Puts the bar into the page, above its content.
     */
    public void init() {
        ViewGroup column = (ViewGroup) control.getRootView().findViewById(R.id.root_layout);
        View bar = LayoutInflater.from(control.getContext()).inflate(R.layout.frm_searchbar, column, false);
        column.addView(bar, column.indexOfChild(column.findViewById(R.id.frm_content)));
        searchEdit = (EditText) bar.findViewById(R.id.frm_searchbar_edit);
        searchButton = bar.findViewById(R.id.frm_searchbar_button);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    control.getPageListener().onNbSearchClear();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Makes the bar a button: taps on the box and on the search button go to listener, and the box
     * takes no input.
     */
    public void setOnClick(View.OnClickListener listener) {
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
    }

    private void search() {
        control.getPageListener().onNbSearch(searchEdit.getText().toString().trim());
    }
}
