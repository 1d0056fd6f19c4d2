/*
 * Keeps the risk items in a list, answers position lookups, and turns an item's adapter type, a
 * fully qualified class name, into a new ItemAdapter.
 */
package com.pelvirex.android.list;

import java.util.ArrayList;

public class RiskData {
	private static final String TAG = RiskData.class.getSimpleName();
	private ArrayList<ItemData> mItemDataArray = new ArrayList<ItemData>();

	public ArrayList<ItemData> getDataGroupArray() {
		return mItemDataArray;
	}

	public void setDataGroupArray(ArrayList<ItemData> array) {
		mItemDataArray = array;
	}

	public int getDataCount(){
		return mItemDataArray == null ? 0 : mItemDataArray.size();
	}
	
	/**
	 * Out-of-range positions and a null list give null instead of throwing.
	 */
	public ItemData getItem(int position){
		ItemData item = null;
		int l_pos = position;
		if(l_pos >= 0 && (mItemDataArray != null) && l_pos < mItemDataArray.size()){
			item = mItemDataArray.get(l_pos);
		}
		return item;
	}
	
	/**
	 * Group and position are the same number.
	 */
	public int getGroup(int position){
		int l_pos = position;
		int group = l_pos;
		return group;
	}
	
	public ItemAdapter getItemAdapter(int position){
		ItemAdapter itemAdapter = null; 
		ItemData item = getItem(position);
		if(item != null){
			itemAdapter = createAdapter(item.getAdapterType());
		}
		return itemAdapter;
	}
	
	 /**
	  * Loads the named class and instantiates it with its no-argument constructor; any failure is
	  * printed and null is returned.
	  */
	 public ItemAdapter createAdapter(String adapterType){
		 ItemAdapter adapter = null;
		 try{
			 Class<ItemAdapter> clazz = (Class<ItemAdapter>) Class.forName(adapterType);
			 adapter = createObject(clazz);
		 }catch (Exception e) {
		 	e.printStackTrace();
		 }
		 return adapter;
	 }
	 private <T> T createObject(Class<T> clazz){   
		T object = null; 	    
		try{
		   object=clazz.newInstance();
		} catch(InstantiationException e){   
		    e.printStackTrace();   
		} catch(IllegalAccessException e){   
		    e.printStackTrace();   
		}
		return object;   
	}

	/**
	 * Clears the stored list in place, which affects any reference obtained from
	 * getDataGroupArray.
	 */
	public void clearAllData(){
		mItemDataArray.clear();
	}
}
