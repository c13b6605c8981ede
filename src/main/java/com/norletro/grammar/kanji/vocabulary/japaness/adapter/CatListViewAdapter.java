/*
 * Lists Cat entities in the platform one-line row layout. Each row shows the Cat's title, with its
 * img resource drawn to the left.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.Cat;

import java.util.List;

/**
 * A row per category: its level image (none for N1) beside its title.
 */
public class CatListViewAdapter extends ArrayAdapter<Cat> {

    public CatListViewAdapter(Context context, List<Cat> cats) {
        super(context, android.R.layout.simple_list_item_1, cats);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView reuses convertView and fills it with toString(); the cast holds because
        // this layout's root is a TextView. The title then replaces that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        Cat cat = getItem(position);
        row.setText(cat.getTitle());
        // An img of 0 draws nothing. The three zeros leave the top, right and bottom empty.
        row.setCompoundDrawablesWithIntrinsicBounds(cat.getImg(), 0, 0, 0);
        return row;
    }
}
