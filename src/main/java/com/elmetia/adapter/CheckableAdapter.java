/*
 * Shows one Option as a row with a label and a checkbox. A tap on the row unchecks the box held in
 * the static ReportPage.selectedBox, checks this row's box, stores it there and raises event 2000
 * with the option. Binding also stores the box of an option that is already checked, so the next
 * tap on any row can uncheck it.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.topic.ReportPage;
import com.elmetia.model.featuregate.Option;
import com.elmetia.res.Resources2;

public class CheckableAdapter extends ListItem {

	public CheckableAdapter(Option item, CellInfo info) {
		setCellInfo(info);
		this.item = item;
	}

	@Override
	public CellData getData() {
		return this.item;
	}

	static class CheckableHolder {
		TextView labelView;
		CheckBox checkBox;
		View itemView;
	}

	protected CheckableHolder createHolder(View itemView) {
		CheckableHolder holder = new CheckableHolder();
		holder.checkBox = (CheckBox) itemView.findViewById(Resources2.Id.checkbox);
		holder.labelView = (TextView) itemView.findViewById(Resources2.Id.name);
		holder.itemView = itemView;
		return holder;
	}

	@Override
	protected void initHolder(final Object holderData) {
		final CheckableHolder holder = (CheckableHolder) holderData;
		// The previous box is unchecked before selectedBox is overwritten, because once the field
		// points at this row's box the old reference is gone.
		holder.itemView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				if (ReportPage.selectedBox != null)
					ReportPage.selectedBox.setChecked(false);

				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(true);
				ReportPage.selectedBox = holder.checkBox;
				notifyEvent(2000, item);

			}
		});

	}

	@Override
	protected void bindHolder(Object holderData, boolean scrolling) {
		CheckableHolder holder = (CheckableHolder) holderData;
		holder.labelView.setText(item.label);
		// A box is enabled only while its option is checked, so the boxes of unchecked options are
		// drawn disabled until their row is tapped.
		holder.checkBox.setChecked(item.checked);
		holder.checkBox.setEnabled(item.checked);
		// The chosen option's box moves with its row when the row is recycled.
		if (item.checked)
			ReportPage.selectedBox = holder.checkBox;
	}

	@Override
	protected Object buildHolder(View convertView) {
		return createHolder(convertView);
	}

	@Override
	public String getTitle() {
		return item.getName();
	}

	@Override
	public void release() {
		item = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.checkable_item;
	}

	public Option item;
}
