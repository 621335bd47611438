/*
 * Shows a clickable text row that sends action 2 with its label through performAction when tapped.
 * Each bind sets the label together with a text color taken from a color resource. The click
 * listener is built once, on first use, and shared by every holder this item attaches to.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.res.Resources2;

public class TextClickItem extends ListItem {

	protected String text;
	private View.OnClickListener clickListener;

	public TextClickItem(CellInfo cellInfo, String labelText) {
		super();
		setCellInfo(cellInfo);
		text = labelText;
	}

	private View.OnClickListener getClickListener() {
		// Built lazily on the first attach and reused afterwards.
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onViewClick(View v) {
					// The text is read when clicked, so after release the action carries null.
					performAction(2, text);
				}
			};
		}
		return clickListener;
	}

	@Override
	public CellData getData() {
		return null;
	}

	@Override
	protected void attachListeners(Object h) {
		TextClickHolder holder = (TextClickHolder) h;
		// A null holder is tolerated here and in bindHolder; nothing is attached to it.
		if(holder!=null){
			holder.root.setOnClickListener(getClickListener());
		}
	}

	protected TextClickHolder buildHolder(View root) {
		TextClickHolder holder = new TextClickHolder();
		holder.label = (TextView) root.findViewById(Resources2.Id.gh);
		holder.root = root;

		return holder;
	}


	@Override
	public void onAction(int action, int param, Object data) {
	}


	@Override
	protected void bindHolder(Object h, boolean scrolling) {
		TextClickHolder holder = (TextClickHolder) h;
		// Label text and color are both left untouched when there is no text, so a recycled row
		// keeps its old label.
		if (text != null && holder != null) {
			Context context = AppContext.getContext();
			holder.label.setText(text);
			int color = context.getResources().getColor(Resources2.ColorIds.U);
			holder.label.setTextColor(color);
		}
	}



	@Override
	protected Object createHolder(View view) {
		return buildHolder(view);
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void release() {
		text = null;
		super.release();
	}

	static class TextClickHolder {
		View root;
		TextView label;
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.A;
	}

}
