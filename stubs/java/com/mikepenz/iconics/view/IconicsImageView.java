package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Iconics' image view (its views artifact is not served at the core's version): a
 * plain ImageView, which is all that TestFragment's play button asks of it.
 */
public class IconicsImageView extends ImageView {
    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
