/*
 * Shows one user's avatar as a circular image in a list cell. createHolder builds an AvatarHolder
 * from the inflated layout and turns circle drawing on once. bindHolder then fills that holder
 * from the UserModel given at construction. The inherited image loader is created on the first
 * bind and reused on later ones. getTitle reports the user's nickname.
 */
package com.elmetia.adapter;

import android.view.View;

import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.widget.KTCircleImageView;

public class AvatarItem extends ListItem
{
	/**
	 * Cleared by release, after which bindHolder draws nothing.
	 */
	protected UserModel info;		
	//参数列表: userModel头像参数
	public AvatarItem(UserModel info)
	{
		this.info = info;
		
	}
	//获取item的数据
	@Override
	public CellData getData() 
	{
		return info;
	}
	//创建holder，建立了item 和 他 的子节点 之间的关系
	protected AvatarHolder buildHolder(View view)
	{
		AvatarHolder holder = new AvatarHolder();
		holder.avatar = (KTCircleImageView)view.findViewById(Resources2.Id.cA);
		holder.avatar.setCircle(true);
		return holder;
	}
	
	@Override
	protected void attachListeners(Object h)
	{
	}
	
	//给节点设置数据
	@Override
	protected void bindHolder(Object h, boolean scrolling)
	{
		AvatarHolder holder = (AvatarHolder)h;
		// A released item (info null) leaves the holder showing whatever it showed before.
		if(info == null || holder == null)
			return;

		// The loader is tied to the avatar view of the first holder this item binds and is kept
		// for later binds of the same item.
		if(mImageLoader == null)
		{
			mImageLoader = new ImageLoader(holder.avatar, ImageCacheManager.getInstance().getThumbnailCache());
		    	
			mImageLoader.setPlaceholderRes(Resources2.Drawable2.bq);
		}
		UiHelper.displayAvatar(info.headUrl, mImageLoader, holder.avatar, scrolling);
		
	}
	
	//创建或者返回holder
	@Override
	protected Object createHolder(View view)
	{
		return buildHolder(view);
	}
	
	//获取item view的标题
	@Override
	public String getTitle() 
	{
		return info.nickname;
	}
		
	@Override
	public void release() 
	{
		info = null;
		super.release();
	}
	
	//列表元素类的内部类，用于创建头像控件
	static class AvatarHolder
	{
		KTCircleImageView avatar;
	}
	
	@Override
	protected int getLayoutId()
	{
		return Resources2.Layout.aH;
	}
}
