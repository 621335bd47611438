/*
 * Shows a single line of text in a list cell whose whole row is clickable and sends action 1 with
 * its label text. It overrides getView to inflate its own layout and keep the holder in the view's
 * tag. On every call it binds the holder and then attaches listeners.
 */
package com.elmetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.res.Resources2;

public class TextActionItem extends ListItem
{
	private String text;
	private View.OnClickListener clickListener;

	public TextActionItem(CellInfo cellInfo, String labelText, int labelResId)
	{
		setCellInfo(cellInfo);
		text = labelText;
	}

	private View.OnClickListener getClickListener()
	{
		// One listener is created lazily and reused across every getView call, so rebinding
		// allocates nothing.
		if (clickListener == null)
		{
			clickListener = new ClickListener()
			{
				@Override
				public void onViewClick(View v)
				{
					// Sends the text as it is when clicked, which is null after release.
					performAction(1, text);
				}
			};
		}
		return clickListener;
	}

	@Override
	public View getView(View convert, boolean scrolling)
	{
		TextActionHolder holder = null;
		if (convert == null)
		{
			// With a null parent, the layout_ attributes on the XML root are not applied.
			convert = LayoutInflater.from(AppContext.getContext()).inflate(Resources2.Layout.z, null);
			holder = buildHolder(convert);
			// The tag carries the holder to later calls that reuse this view.
			convert.setTag(holder);
		}
		else
		{
			// A recycled view must come from this same layout, since its tag is cast to
			// TextActionHolder.
			holder = (TextActionHolder) convert.getTag();
		}
		bindHolder(holder, scrolling);
		// Listeners are attached again on every call, so a recycled row sends clicks to the item
		// now bound to it.
		attachListeners(holder);
		return convert;
	}

	@Override
	public CellData getData()
	{
		return null;
	}

	protected TextActionHolder buildHolder(View root)
	{
		TextActionHolder holder = new TextActionHolder();

		holder.root = root;
		holder.label = (TextView) root.findViewById(Resources2.Id.gg);
		return holder;
	}

	@Override
	protected void attachListeners(Object h)
	{
		TextActionHolder holder = (TextActionHolder) h;
		holder.root.setOnClickListener(getClickListener());

	}

	@Override
	protected void bindHolder(Object h, boolean scrolling)
	{
		TextActionHolder holder = (TextActionHolder) h;
		// A null label leaves a recycled view's previous text in place.
		if (text != null)
		{
			holder.label.setText(text);
		}
	}

	// 创建或者返回holder
	@Override
	protected Object createHolder(View view)
	{
		return buildHolder(view);
	}

	// 获取item view的标题
	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public void release()
	{
		text = null;
		super.release();
	}

	// 关联元素类的内部类
	static class TextActionHolder
	{
		View root;
		TextView label;
	}

	@Override
	protected int getLayoutId()
	{
		return Resources2.Layout.z;
	}
}
