/*
 * Checks the main menu Activity after Robolectric setup. The list under its content view has four
 * rows, and the first two read Live and Schedule. The first row gets extra top padding scaled by
 * screen density, and row text uses a typeface loaded from an app asset.
 */
package com.oz.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oz.eon.concacaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OZMainMenuActivityTest {

    @Test
    public void menuRowsCarryTextsAssetTypefaceAndFirstRowPadding() {
        OZMainMenuActivity activity = Robolectric.buildActivity(OZMainMenuActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());

        TextView first = (TextView) adapter.getView(0, null, list).findViewById(R.id.main_menu_item);
        TextView second = (TextView) adapter.getView(1, null, list).findViewById(R.id.main_menu_item);
        assertEquals("Live", first.getText().toString());
        assertEquals("Schedule", second.getText().toString());

        float density = activity.getResources().getDisplayMetrics().density;
        // Dips become pixels by multiplying by density and truncating to int, so at density 1.5
        // the first row needs 45 px on top and 15 px below.
        assertEquals((int) (30 * density), first.getPaddingTop());
        assertEquals((int) (10 * density), first.getPaddingBottom());
        assertTrue(second.getPaddingTop() < first.getPaddingTop());

        // Robolectric's Typeface shadow reports the asset path the typeface was created from as
        // its family name.
        assertEquals("fonts/font_semi_bold_condensed.ttf",
                shadowOf(first.getTypeface()).getFontDescription().getFamilyName());
    }
}
