/*
 * Shows one reward entry in a list cell: an icon, its name, and a count shown as x followed by the
 * value. The icon is loaded through the thumbnail cache by an ImageLoader subclass that rounds
 * each bitmap's corners before it reaches the view. When there is no icon URL, a bundled drawable
 * is shown instead. The cell carries no CellData and no listeners.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.open.KTRewardItem;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

@SuppressLint("NewApi")
public class RewardItem extends ListItem
{
	/**
	 * Cleared by release; bindHolder reads it without a null check, so the item must only be bound
	 * before release.
	 */
	public KTRewardItem reward;

	public RewardItem(KTRewardItem reward)
	{
		this.reward = reward;
		mImageLoader = new ImageLoader(this, ImageCacheManager.getInstance().getThumbnailCache())
				{
					@Override
					protected void showBitmap(View imageView, Bitmap bmp, String url)
					{
						// Every bitmap this loader shows is passed through getRoundedCornerBitmap
						// with the value 7 before it is displayed.
						super.showBitmap(imageView, BitmapUtil.getRoundedCornerBitmap(bmp, 7), url);
					}
				};
	}

	@Override
	public CellData getData()
	{
		// Reward rows expose no CellData.
		return null;
	}

	protected RewardHolder buildHolder(View root)
	{
		RewardHolder holder = new RewardHolder();
		holder.icon = (ImageView) root.findViewById(Resources2.Id.kx);
		holder.name = (TextView) root.findViewById(Resources2.Id.kC);
		holder.value = (TextView) root.findViewById(Resources2.Id.kP);
		return holder;
	}

	@Override
	public void onAction(int action, int param, Object data)
	{
	}

	@Override
	protected void attachListeners(Object h)
	{

	}

	@Override
	protected void bindHolder(Object h, boolean scrolling)
	{
		RewardHolder holder = (RewardHolder) h;
		// A null icon and an empty icon string both take the fallback drawable.
		if (reward.getIcon() != null && !"".equals(reward.getIcon()))
		{
			mImageLoader.displayImage(ImageUrlBuilder.build(reward.getIcon(), ImageSize.SMALL, ImageSize.SMALL), holder.icon, !scrolling);
		}
		else
		{
			holder.icon.setImageResource(Resources2.Drawable2.bj);
		}
		holder.name.setText(reward.getName());
		// For example, a value of 3 is shown as x3.
		holder.value.setText("x" + reward.getValue());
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
		return " ";
	}

	@Override
	public void release()
	{
		reward = null;
		super.release();
	}

	// 列表元素类的内部类
	static class RewardHolder
	{
		ImageView icon;
		TextView name;
		TextView value;
	}

	@Override
	protected int getLayoutId()
	{
		return Resources2.Layout.y;
	}
}
