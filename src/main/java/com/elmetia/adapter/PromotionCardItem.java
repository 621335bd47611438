/*
 * Shows a PromoteItem inside the promotion_card_item layout. The promotion field is public and
 * must be set before createHolder or getTitle reads it. Its view is added to the holder's
 * container once, when the holder is built; bindHolder, clearHolder and onEvent do nothing, so
 * later binds leave it unchanged. isValidHolder accepts only PromotionCardHolder, and release
 * drops the promotion before the base release.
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

public class PromotionCardItem extends ListItem {

	public PromoteItem promotion;
	@Override
	public CellData getData() {
		return null;
	}

	protected PromotionCardHolder createHolder(final View view) {
		PromotionCardHolder holder = new PromotionCardHolder();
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
		return holder instanceof PromotionCardItem.PromotionCardHolder;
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
		return Layout.promotion_card_item;
	}

	public PromoteItem getPromotion() {
		return promotion;
	}
	
	static class PromotionCardHolder {
		FrameLayout container;
	}

	@Override
	public void onEvent(int event, int param, Object data) {

	}

}
