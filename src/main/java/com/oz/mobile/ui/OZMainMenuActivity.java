/*
 * Builds the main menu in code: a ListView, filled from the main_menu_items string array with one
 * main_menu_row per entry, becomes the whole content view.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.oz.eon.concacaf.R;
import com.oz.mobile.ui.list.adapters.OZMainMenuListAdapter;

import java.util.Arrays;

/** The launcher: the main menu entries, one row each, made by OZMainMenuListAdapter. */
public class OZMainMenuActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ListView list = new ListView(this);
    // Arrays.asList wraps the array in a fixed-size list that keeps the array's order.
    list.setAdapter(new OZMainMenuListAdapter(this, R.layout.main_menu_row, Arrays.asList(getResources().getStringArray(R.array.main_menu_items))));
    setContentView(list);
  }
}
