/*
 * Each instance is one list cell showing a video signature, drawn from its signature and overlay
 * bitmaps plus the current user's avatar under a mask, or an empty-state text when there is none.
 * Unlike the other items, `getView` inflates a new layout on every call and binds it at once, and
 * no image loader is used. `onUpdate` changes a selection flag that `bindData` turns into a check
 * icon and a selected background. `release` recycles the signature's bitmaps through
 * `VideoSignature.recycle`.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2.Drawable2;
import com.elmetia.res.Resources2.Id;
import com.elmetia.res.Resources2.Layout;
import com.elmetia.account.UserManager;
import com.elmetia.video.ui.SignatureAvatarHelper;
import com.elmetia.video.ui.VideoSignature;
import com.elmetia.widget.KTMaskableImageView;

public class VideoSignatureItem extends ListItem {

	
	/**
	 * Changed only by `onUpdate` and read in `bindData`. A new selection shows only after the view
	 * is built again.
	 */
	private boolean selected = false;
    protected VideoSignature item;
    /**
     * This context is kept only to pass to `SignatureAvatarHelper` when the avatar is applied.
     */
    private Context context;
    
    public VideoSignatureItem(CellInfo cell, VideoSignature item, Context context) {
        setCellInfo(cell);
        this.item = item;
        this.context = context;
    }
     
    @Override
    public View getView(View convertView, boolean stop) {
		LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
		convertView = inflater.inflate(getLayoutId(), null);
		Object holder = createHolder(convertView);
		bindData(holder, stop);
	    bindListeners(holder);
	    // The flag is set only after binding is done, so it marks a fully built view.
	    viewCreated = true;
		return convertView;
	} 

    @Override
    protected int getLayoutId() {
        return Layout.video_signature_item;
    }

    @Override
    public CellData getData() {
        return item;
    }
    
    static class VideoSignatureHolder {
		View root;
		ViewGroup container;
	    ImageView signatureImage;
	    KTMaskableImageView maskedImage;
	    ImageView overlay;
	    TextView emptyText;
	    ImageView selectedIcon; 
	}
    
	protected VideoSignatureHolder createHolder(View root) {
		VideoSignatureHolder holder = new VideoSignatureHolder();
		// The root in the holder is the `signature_root` child, not the inflated top view. The
		// selection background is applied to that child.
		holder.root = root.findViewById(Id.signature_root);
		holder.container = (ViewGroup)root.findViewById(Id.signature_container);
		
		KTLog.d("KTVideoSignatureItem", "SignatureItem findSubView "+item.getName()+ ","+root);
		holder.signatureImage = (ImageView)root.findViewById(Id.signature_image);
		holder.maskedImage = (KTMaskableImageView)root.findViewById(Id.signature_avatar);
		holder.overlay = (ImageView)root.findViewById(Id.signature_overlay);
		holder.emptyText = (TextView)root.findViewById(Id.signature_empty);
		holder.selectedIcon = (ImageView)root.findViewById(Id.signature_selected);
		return holder;
	}

	@Override
	protected void bindListeners(Object o) {
	}
	
	@Override
	public void onUpdate(int what, int arg1, Object arg2) {
		// A `what` of 1 clears the selection and 2 sets it, which are not the same codes as in
		// `AttachmentItem`. Other values are ignored.
		switch (what) {
		case 1:
			selected = false;
			break;
		case 2:
			selected = true;
			break;
		}
	}
    
	@Override
    protected void bindData(Object o, boolean busy) {
		VideoSignatureHolder holder = (VideoSignatureHolder)o;
		// A signature is drawn only when one exists and its name is not "default". Otherwise the
		// container is hidden and the empty text is shown.
		if (item.getSignature() != null && !item.getName().equals("default")) {
			KTLog.d("KTVideoSignatureItem", "SignatureItem show signature  " + item.getSignature() + "," + item.getName());
			holder.container.setVisibility(View.VISIBLE);
			holder.emptyText.setVisibility(View.GONE);
			holder.signatureImage.setImageBitmap(item.getSignatureBitmap());
			holder.overlay.setImageBitmap(item.getOverlayBitmap());
			UserModel user = UserManager.getCurrentUser();
		    // The avatar comes from whichever user is logged in at bind time, clipped by this
		    // signature's mask.
		    SignatureAvatarHelper.applyAvatar(context, user, holder.maskedImage, item.getMask());
		    
		} else {
			KTLog.d("KTVideoSignatureItem", "SignatureItem no signature   " + item.getSignature() + "," + item.getName());
			holder.container.setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
		}
		
		holder.selectedIcon.setSelected(selected);
		// Selection switches the check icon's visibility and the root background together, so the
		// two always match.
		if (selected) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.root.setBackgroundResource(Drawable2.signature_item_selected_bg);
		} else {
			holder.selectedIcon.setVisibility(View.GONE);
			holder.root.setBackgroundResource(Drawable2.signature_item_bg);
		}
		
	}
    
    @Override
    protected Object createViewHolder(View root) {
        return createHolder(root);
    }
    
    @Override
    public String getKey() {
        return item.getName();
    }
    
    @Override
    public void release() {
        // `recycle(true)` is called on the signature before the reference is dropped. A second
        // `release` skips it because `item` is then null.
        if (item != null) {
        	item.recycle(true);
        }
        item = null;
        super.release();
    }
    
    
}
