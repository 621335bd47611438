/*
 * Lays several list items side by side in one horizontal row. addItem collects the children, and
 * buildView makes a new LinearLayout on every call, asking each child for a fresh view and
 * ignoring convertView and useCache. The holder methods do nothing and getLayoutId gives 0, since
 * the row is built in code rather than inflated. release empties and drops the child list, then
 * frees the loaders before the base release.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.lanvotec.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;

import java.util.ArrayList;

public class ItemGroup extends ListItem {

	/**
	 * Children in display order; buildView places them left to right.
	 */
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	
	private ImageLoader imageLoader;
	private ImageLoader nameLoader;
	
	public ItemGroup() {
		super();
		this.setCellInfo(null);
		
		imageLoader = new ImageLoader(this, ImageCacheManager.getInstance().getImageCache());
		

	}
	
	@Override
	public CellData getData() {
		return null;
	}

	@Override
	protected Object buildHolder(View view) {
		
		return null;
	}

	@Override
	protected void clearHolder(Object holderData) {
		
		
	}

	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		
		
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	public void addItem(ListItem item){
		items.add(item);
	}
	
	@Override
	public View buildView(View convertView, boolean useCache){
		Context context = AppContext.getContext();
		LinearLayout layout = new LinearLayout(AppContext.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.size(); ++i) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every child after the first gets an 8 dip left margin, so gaps fall only between
			// children.
			if (i != 0 ){
				params.leftMargin = SysUtils.dip2px(context, 8.0f);
			}
			ListItem item = items.get(i);
			View v = item.buildView(null, false);
			// A view that already has a parent, as after an earlier buildView of this group, makes
			// addView throw, so every view is cleared from that parent first.
			ViewParent viewParent = v.getParent();
			if (viewParent != null){
				ViewGroup parent = (ViewGroup) viewParent;
				parent.removeAllViews();
			}
			layout.addView(v, params);
		}
		return layout;
	}

	@Override
	public void release() {
		items.clear();
		items = null;
		if (nameLoader != null) {
			nameLoader.release();
			nameLoader = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}
}
