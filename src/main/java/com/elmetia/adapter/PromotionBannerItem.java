/*
 * Shows a PromoteItem inside the promotion_banner_item layout. The public promotion field must be
 * set before createHolder or getTitle reads it. The promotion's view goes into the holder's
 * container once, when the holder is built, and bindHolder, clearHolder and onEvent leave it as
 * is. getTitle returns the promotion key, and isValidHolder accepts only PromotionBannerHolder
 * instances.
 */
package com.elmetia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.promotion.PromoteItem;
import com.elmetia.res.Res.Id;
import com.elmetia.res.Res.Layout;

public class PromotionBannerItem extends ListItem {

	public PromoteItem promotion;
	@Override
	public CellData getData() {
		return null;
	}

	protected PromotionBannerHolder createHolder(final View view) {
		PromotionBannerHolder holder = new PromotionBannerHolder();
		holder.container = (FrameLayout) view.findViewById(Id.promotion_container);
		View v = promotion.createView(AppContext.getContext());
		// A view that is still attached has all of its parent's children removed before the
		// container receives the promotion's view.
		ViewParent viewParent = v.getParent();
		if (viewParent != null){
			ViewGroup parent = (ViewGroup) viewParent;
			parent.removeAllViews();
		}
		holder.container.addView(promotion.createView(AppContext.getContext()));
		
		return holder;

	}

	
	
	@Override
	protected void clearHolder(Object holderData) {
		
		
	}

	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		
	}

	@Override
	public String getTitle() {
		return promotion.getKey();
	}
	
	@Override
	protected boolean isValidHolder(Object holder){
		return holder instanceof PromotionBannerItem.PromotionBannerHolder;
	}
	
	@Override
	protected Object buildHolder(View view) {
		return createHolder(view);
	}
	
	@Override
	public void release() {
		
		promotion = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Layout.promotion_banner_item;
	}

	public PromoteItem getPromotion() {
		return promotion;
	}
	
	static class PromotionBannerHolder {
		FrameLayout container;
	}

	@Override
	public void onEvent(int event, int param, Object data) {

	}


}
