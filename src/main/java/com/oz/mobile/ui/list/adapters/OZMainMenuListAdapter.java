/*
 * Renders a list of strings as main-menu rows. getView reuses a recycled row or inflates the
 * layout given to the constructor, then puts the item text in its main_menu_item TextView with a
 * semi-bold condensed font. The first row gets extra top padding, and every other row is reset to
 * even padding.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oz.eon.concacaf.R;
import com.oz.mobile.util.OZUtils;

import java.util.List;

public class OZMainMenuListAdapter extends ArrayAdapter<String>
{

  /**
   * Reassigned on every getView call, so it only holds the row being built during that call.
   */
  private View view;
  private Typeface fontSemiBoldCondensed;
  private Typeface fontRegularCondensed;
  private List<String> menuItems;
  private Context context;
  private int id;
  
	public OZMainMenuListAdapter(Context context, int textViewResourceId, List<String> objects)
	{
		super(context,textViewResourceId,objects);
		
		this.context = context;
    this.id = textViewResourceId;
    this.menuItems = objects;
    
    // Fonts are loaded from assets once per adapter rather than once per row.
    this.fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(),this.context.getString(R.string.font_semi_bold_condensed));
		this.fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(),this.context.getString(R.string.font_regular_condensed));
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		this.view = convertView;
		
		if (this.view == null)
		{
			LayoutInflater inflateView = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.view = inflateView.inflate(this.id,null);
		}
		
		// The layout passed as textViewResourceId must contain a TextView with id main_menu_item,
		// or this line fails with a ClassCastException.
		TextView view_item = this.view.findViewById(R.id.main_menu_item);
		
		// A null item skips all updates, so a recycled row keeps its old text, font and padding.
		if (this.menuItems.get(position) != null)
		{
			view_item.setText(this.menuItems.get(position));
			view_item.setTypeface(this.fontSemiBoldCondensed);
			
			// Extra vertical spacing around the first menu item
			if (position == 0){
			  
			  // The int cast truncates the converted pixel values, and left and right padding stay
			  // zero.
			  view_item.setPadding(0,(int)OZUtils.pxFromDp(context,30),0,(int)OZUtils.pxFromDp(context,10));
			}
			else {
			  // A recycled first row gets the row layout's 10dp padding back.
			  int padding = (int)OZUtils.pxFromDp(context,10);
			  view_item.setPadding(padding,padding,padding,padding);
			}
		}
		
		return this.view;
	}
}
