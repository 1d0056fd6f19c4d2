/*
 * List view whose rows can carry action buttons: setItemActionListener records a callback and
 * button ids, and both setAdapter overrides wrap the given adapter so that each row view built in
 * getView gets click handlers on those ids. A click reports the row view, the clicked button and
 * the row position to the callback. The ids are read when rows are built and the listener when a
 * click happens, so either can be set after the adapter.
 */
package com.gallenia.libs.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class ActionSlideListView extends SlideListView {
	
	private OnActionClickListener listener;
	private int[] buttonIds = null;
	
	public ActionSlideListView(Context context) {
		super(context);
	}
	
	public ActionSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ActionSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * These are varargs ids; a call with no ids gives an empty array, so no buttons are bound.
	 */
	public void setItemActionListener(OnActionClickListener l, int... buttonId){
		this.listener = l;
		this.buttonIds = buttonId;
	}

    @Override  
    public void setAdapter(ListAdapter adapter) {  
        super.setAdapter(new WrapperListAdapterImpl(adapter) {  
        	
            @Override  
            public View getView(final int position, View view, ViewGroup viewGroup) {  
            	
                // Rows may be recycled views, so the handlers are set again on every call to carry
                // the current position.
                final View listView = wrapped.getView(position, view, viewGroup);
                if(buttonIds != null && listView != null){
                	for (int id : buttonIds) {
                		final View buttonView = listView.findViewById(id);
                		if(buttonView != null){
                			final int buttonId = id;
                			buttonView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
        						@Override
        						public void onClick(View view) {
        							// The null check at click time lets the callback be cleared or
        							// replaced after the handlers are attached.
        							if(listener != null){
        								listener.onClick(listView,view,position);
        							}
        						}
        					});
                		}
    				}
                	return listView;
                }else{
                	return listView;
                }
            }  
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter, int toggle_button_id,
    		int expandable_view_id) {
    	// Uses the same wrapping as the single-argument overload; the toggle and expandable view
    	// ids are passed unchanged to the superclass.
    	super.setAdapter(new WrapperListAdapterImpl(adapter) {  
          	
            @Override  
            public View getView(final int position, View view, ViewGroup viewGroup) {  
            	
                final View listView = wrapped.getView(position, view, viewGroup);
                if(buttonIds != null && listView != null){
                	for (int id : buttonIds) {
                		final View buttonView = listView.findViewById(id);
                		if(buttonView != null){
                			final int buttonId = id;
                			buttonView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
        						@Override
        						public void onClick(View view) {
        							if(listener != null){
        								listener.onClick(listView,view,position);
        							}
        						}
        					});
                		}
    				}
                	return listView;
                }else{
                	return listView;
                }
            } 
		}, toggle_button_id, expandable_view_id);
    }
    
    /**
     * Callback for button clicks inside a row; position is the adapter position the row was last
     * built for.
     */
    public interface OnActionClickListener {
    	/***
    	 * Item内按钮点击触发此方法
    	 * 
    	 * @param listView
    	 * @param view
    	 * @param position
    	 */
       public void onClick(View listView, View view, int position);
    }

}
