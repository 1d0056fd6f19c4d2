/*
 * Renders a row of bank cells, one per child of the inflated root, and gives each child its own
 * TCItemViewHolder as its tag. fillOperationData pairs child i with itemData[i]. Visible entries
 * get a name, a selected state and an icon loaded asynchronously, and an entry with more banks
 * shows "+". Other cells are hidden, and the whole row is removed when no entry is visible.
 * Clicking a cell forwards its data and in-group position to the callback.
 */
package com.pelvirex.third.custody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvirex.android.list.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TCItemBank implements TCItemAdapter{
    private static final String TAG = "[TCItemBank]";
    /**
     * Read at click time, so a callback set after binding still applies.
     */
    TCustodyAdapter.CallBack _call_back = null;
	@Override
	public int getItemType() {
		return TCItemAdapter.ITEM_TYPE_BANK;
	}

	@Override
	public int getRootViewId() {
		return R.id.linely_third_custody_bank;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_third_custody_bank;
	}

	@Override
	public boolean isItemClickable() {
		return false;
	}

	@Override
	public View getView(Context context, View conView, ViewGroup parent,
			LayoutInflater inflater) {
		ViewGroup convertView = (ViewGroup)conView;
		int viewId = convertView == null ? 0 : convertView.getId();
		// Inflation is skipped when a recycled view already has this layout's root id, so its
		// per-child holders are kept.
		if(convertView == null || viewId != getRootViewId()){
			convertView = (ViewGroup)inflater.inflate(getLayout(), null);
			int childCount = convertView.getChildCount();
			// Holders belong to the root's direct children, because initViewHolder stores each one
			// as its child's tag.
			for(int i = 0; i < childCount; i++){
				TCItemViewHolder l_holder = new TCItemViewHolder();
				View view = convertView.getChildAt(i);
				initViewHolder(l_holder, view);
			}
		}
		return convertView;
	}
	
	private void initViewHolder(TCItemViewHolder l_view_holder, View convertView) {
		if(l_view_holder != null && convertView != null){
			l_view_holder._bank_first_txt = (TextView)convertView.findViewById(R.id.txt_third_custody_first);
			l_view_holder._bank_second_txt = (TextView)convertView.findViewById(R.id.txt_third_custody_second);
			convertView.setTag(l_view_holder);
		}
	}

	@Override
	public void fillOperationData(final View convertView,final int group, final int posInGroup, final int position, final TCItemData[] itemData) {
		if(convertView == null){
			return;
		}
		final ViewGroup viewGroup = (ViewGroup)convertView;
		int childCount = viewGroup.getChildCount();
		for(int i = 0; i < childCount; i++){
			final int index = i;
			final View view = viewGroup.getChildAt(i);
			if(view == null){
				continue;
			}
			final TCItemViewHolder l_holder = (TCItemViewHolder)view.getTag();
			if(l_holder != null){
				l_holder.group = group;
				l_holder.positionInGlobal = position;
				// Child i's in-group position is the base offset plus i; e.g. offset 0 gives 2 for
				// the third cell.
				l_holder.positionInGroup = posInGroup + i;
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e(TAG, "clicked : " + String.format("group : %d, posInGroup : %d, position : %d", l_holder.group,
								l_holder.positionInGroup, l_holder.positionInGlobal));
						if(_call_back != null){
							_call_back.onItemClick((AdapterView)viewGroup.getParent(), v, l_holder.group, l_holder.positionInGroup, position, itemData[index]);
						}
					}
				});
			}
			// Only children that have a matching array entry are changed below.
			if(itemData.length > i){
				if(itemData[i] == null){
					// A null entry hides the cell but keeps its space in the layout.
					view.setVisibility(View.INVISIBLE);
					continue;
				}
				if(!itemData[i].isVisiable()){
					// An entry that is not visible but has more banks becomes a "+" cell and
					// forces the row visible.
					if(itemData[i].getMoreBank() > 0){
						if(view instanceof TextView){
							((TextView)view).setText("+");
						}
						viewGroup.setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
					}else{
						// The row collapses only when no entry is visible or has more banks;
						// otherwise only this cell is hidden.
						if(isAllInVisiable(itemData)){
							viewGroup.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
						}else{
							view.setVisibility(View.INVISIBLE);
						}
						if(view instanceof TextView){
						}
					}
				}else{
					fillTCItemViewData(l_holder, itemData[i]);
					((ViewGroup)view.getParent()).setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * True when every non-null entry is neither visible nor has more banks; an empty or all-null
	 * array also gives true.
	 */
	private boolean isAllInVisiable(TCItemData[] itemData){
		boolean invisiable = true;
		for(TCItemData im : itemData){
			if(im == null){
				continue;
			}
			else if(im.isVisiable() || im.getMoreBank() > 0){
				invisiable = false;
				break;
			}
		}
		return invisiable;
	}
	
	private void fillTCItemViewData(TCItemViewHolder l_holder, TCItemData itemData){
		if(l_holder != null && itemData != null){
			if(l_holder._bank_first_txt != null){
				// Selected state is set both ways because the view may come recycled from a
				// selected cell.
				if(itemData.isSelected()){
	     			l_holder._bank_first_txt.setSelected(true);
	     		}else{
	     			l_holder._bank_first_txt.setSelected(false);
	     		}
				l_holder._bank_first_txt.setText(itemData.getName());
				loadImage(l_holder._bank_first_txt, itemData.getImgUrl());
			}
			if(l_holder._bank_second_txt != null){
				if(itemData.isSelected()){
	     			l_holder._bank_second_txt.setSelected(true);
	     		}else{
	     			l_holder._bank_second_txt.setSelected(false);
	     		}
				l_holder._bank_second_txt.setText(itemData.getName());
				loadImage(l_holder._bank_second_txt, itemData.getImgUrl());
			}
		}else{
			Log.e(TAG, "fillTCItemViewData : holder is " + l_holder + "  data is : " +itemData);
		}
	}
	
	private void loadImage(final TextView view, String url){
		final TextView bank_view = view;
		// The URL is tagged on the view so the completion callback can tell whether the view has
		// since been bound to another URL.
		bank_view.setTag(R.id.txt_third_custody_first, url);
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A late result for an old URL is dropped; otherwise the bitmap becomes the text's
				// left compound drawable.
				if(imageUri != null && imageUri.equals(bank_view.getTag(R.id.txt_third_custody_first))){
					bank_view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(loadedImage), null, null, null);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
		});
	}

	@Override
	public void setCallBack(TCustodyAdapter.CallBack call_back) {
		_call_back =call_back;
	}

}
