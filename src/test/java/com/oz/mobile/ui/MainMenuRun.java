/*
 * Builds the main menu Activity through Robolectric's full lifecycle setup and finds the list
 * inside its content view. It then inflates every row through the list's adapter and prints each
 * row's label and top padding, asserting nothing.
 */
package com.oz.mobile.ui;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oz.eon.concacaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher Activity under Robolectric and prints the rows its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRun {

    @Test
    public void start() {
        OZMainMenuActivity activity = Robolectric.buildActivity(OZMainMenuActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each index, so every
            // printed value comes from a freshly bound view.
            TextView row = (TextView) adapter.getView(i, null, list).findViewById(R.id.main_menu_item);
            System.out.println("row " + i + ": " + row.getText() + " (padding top " + row.getPaddingTop() + "px)");
        }
    }
}
