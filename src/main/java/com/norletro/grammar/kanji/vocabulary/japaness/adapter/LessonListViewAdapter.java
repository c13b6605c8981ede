/*
 * Lists Lesson entities in the platform two-line row layout: the title goes in text1 and the intro
 * in text2.
 */
package com.norletro.grammar.kanji.vocabulary.japaness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norletro.grammar.kanji.vocabulary.japaness.entities.Lesson;

import java.util.List;

/**
 * A row per lesson: its title over its intro.
 */
public class LessonListViewAdapter extends ArrayAdapter<Lesson> {

    public LessonListViewAdapter(Context context, List<Lesson> lessons) {
        // text1 is passed as the field id because this layout's root is not a TextView, and
        // ArrayAdapter needs a TextView to bind toString().
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, lessons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super binds toString() into text1 and reuses convertView; the lines below overwrite both
        // texts.
        View row = super.getView(position, convertView, parent);
        Lesson lesson = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(lesson.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(lesson.getIntro());
        return row;
    }
}
