/*
 * Lists test titles in item_test, with each title in test_title. For every row it asks the owning
 * ListTestsActivity, by position, whether an attempt is unfinished and whether a finished one
 * exists. Tapping the history button hands the position back to the activity, which lists the
 * attempts.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norletro.grammar.kanji.vocabulary.japaness.ListTestsActivity;
import com.norletro.grammar.kanji.vocabulary.japaness.R;

import java.util.List;

/**
 * A row per test of ListTestsActivity: its title, a mark while an attempt is unfinished, and a
 * history button once an attempt is finished.
 */
public class TestListViewAdapter extends ArrayAdapter<String> {
    private final ListTestsActivity activity;

    public TestListViewAdapter(Context context, List<String> tests) {
        super(context, R.layout.item_test, R.id.test_title, tests);
        // The context must be a ListTestsActivity; any other context throws ClassCastException
        // here.
        activity = (ListTestsActivity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is reused across positions, so every flag and listener below is set again on
        // each bind.
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.in_progress)
                .setVisibility(activity._checkInProgress(position) ? View.VISIBLE : View.GONE);
        View history = row.findViewById(R.id.history);
        history.setVisibility(activity._checkTest(position) ? View.VISIBLE : View.GONE);
        // The listener captures this bind's final position, so a recycled row reports its current
        // test rather than an earlier one.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity._alertListView(position);
            }
        });
        return row;
    }
}
