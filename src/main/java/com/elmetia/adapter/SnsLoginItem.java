/*
 * Shows one social login provider's icon in a list cell. When tapped, it posts a
 * kt.snslogin.request notification through NotificationCenter, carrying the provider's name for
 * whichever observer handles the login. The icon is looked up by that same name through KTSNS, at
 * the medium size, on every bind. So the one name both picks the icon and identifies the request.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.sns.KTSNS;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.model.SnsProvider;
import com.elmetia.res.Resources2;

public class SnsLoginItem extends ListItem
{
	private SnsProvider provider;

	public SnsLoginItem(SnsProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public CellData getData()
	{
		return provider;
	}

	protected SnsLoginHolder buildHolder(View root)
	{
		SnsLoginHolder holder = new SnsLoginHolder();
		holder.icon = (ImageView) root.findViewById(Resources2.Id.gF);
		return holder;
	}

	@Override
	protected void attachListeners(Object h)
	{
		SnsLoginHolder holder = (SnsLoginHolder) h;
		holder.icon.setOnClickListener(new ClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				Notification noti = new Notification("kt.snslogin.request");
				// The name is read at tap time from the provider this item holds.
				noti.obj = provider.sns.getName(AppContext.getContext());
				NotificationCenter.postNotification(noti);
			}
		});
	}

	@Override
	protected void bindHolder(Object h, boolean scrolling)
	{
		Context context = AppContext.getContext();
		// The icon is resolved afresh on every bind; a null drawable leaves the view empty.
		Drawable d = KTSNS.localizedIcon(context, provider.sns.getName(context), "medium", null);
		SnsLoginHolder holder = (SnsLoginHolder) h;
		holder.icon.setImageDrawable(d);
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
		return provider.getSectionTitle();
	}

	public static class SnsLoginHolder
	{
		ImageView icon;
	}

	@Override
	protected int getLayoutId()
	{
		return Resources2.Layout.bI;
	}
}
