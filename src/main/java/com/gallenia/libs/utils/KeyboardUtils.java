/*
 * Drives an on-screen KeyboardView that types into one EditText at a time. showKeyboard picks the
 * target field, loads the layout for an XML resource id, and makes the view visible; layouts are
 * cached in a map so each is built once and keeps its shift state. Key presses arrive in onKey,
 * which first offers them to an optional OnKeyDownListener. Otherwise onKey edits the field itself
 * or reports done, shift and layout-change events to OnKeyActionListener. showKeyboard must run
 * before any key press, since onKey reads the field it sets.
 */
package com.gallenia.libs.utils;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义键盘
 */
public class KeyboardUtils {
	
	/**
	 * Keyed by keyboard XML resource id; shiftKeys changes labels and codes on these cached
	 * objects, so the changes persist across shows.
	 */
	private Map<Integer, Keyboard> mMapKeyboards = 
						new HashMap<Integer, Keyboard>();
	private KeyboardView mKeyboardView = null;
	private Context mContext = null;
	private EditText mEditInput = null;
	private OnKeyActionListener mKeyActionListener = null;
	private OnKeyDownListener mKeyDownListener = null;
	private int mKeyboardResId = 0;
	private Keyboard mCurrKeyboard = null;
	
	//按键事件监听
	private KeyboardView.OnKeyboardActionListener mKeyboardActionListener = 
					new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}
		
		@Override
		public void swipeRight() {
		}
		
		@Override
		public void swipeLeft() {
		}
		
		@Override
		public void swipeDown() {
		}
		
		@Override
		public void onText(CharSequence text) {
		}
		
		@Override
		public void onRelease(int primaryCode) {
		}
		
		@Override
		public void onPress(int primaryCode) {
		}
		
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			
			
			//按下按键视图
			if(mKeyDownListener != null && 
					mKeyDownListener.onKeyDown(mEditInput,primaryCode)){
				//已经处理了此按键，不再处理
			}else{
				
				Editable editable = mEditInput.getText();
				int start = mEditInput.getSelectionStart();
				
				// These negative codes match Keyboard's built-in constants: -1 shift, -2 mode
				// change, -3 cancel, -4 done, -5 delete.
				if(primaryCode == -4){//ENTER
					if(mKeyActionListener != null){
						mKeyActionListener.onDone();
					}
				}else if( primaryCode == -3 ) {//自定义退出按钮
					hideKeyboard();
				}else if(primaryCode == -5){//DEL
					
					if (editable != null && editable.length() > 0) {  
						// Deletes the character just before the cursor; at position 0 nothing
						// happens.
						if (start > 0) {
							editable.delete(start - 1, start);											
		                } 
					}
					
				}else if(primaryCode == -1){//SHIFT
					
					shiftKeys(!isShifted());
					// The keyboard is reassigned so the view redraws the changed key labels.
					mKeyboardView.setKeyboard(mCurrKeyboard);
					if(mKeyActionListener != null){
						mKeyActionListener.onShift();
					}
				}else if(primaryCode == -2){//切换要输入的键盘
					if(mKeyActionListener != null){
						mKeyActionListener.onChange();
					}
				}else if(primaryCode == 57419){	//横移
					// Moves the cursor one place left or right within the text bounds without
					// changing the text.
					if (start > 0) {
						mEditInput.setSelection(start - 1);											
	                } 					
				}else if(primaryCode == 57421){	//横移
					if (start < mEditInput.length()) {
						mEditInput.setSelection(start + 1);											
	                }
				}else if(primaryCode == 57600){	//600
					mEditInput.append("600");
				}else if(primaryCode == 57601){	//601
					mEditInput.append("601");					
				}else if(primaryCode == 57000){	//000
					mEditInput.append("000");					
				}else if(primaryCode == 57002){	//002
					mEditInput.append("002");					
				}else if(primaryCode == 57300){	//300
					mEditInput.append("300");					
				}else if(primaryCode == 57603){	//603
					mEditInput.append("603");					
				}else{
					// Any other code is inserted at the cursor as a single char; for example, 97
					// inserts a.
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
		}
	};
	
	/**
	 * 创建对象.
	 */
	public KeyboardUtils(Context context, KeyboardView keyboardView) {
		mContext = context;
		mKeyboardView = keyboardView;
		mKeyboardView.setEnabled(true);
		mKeyboardView.setPreviewEnabled(true);
		mKeyboardView.setOnKeyboardActionListener(mKeyboardActionListener);
	}
	
	//初始化
	private void initKeyboard(EditText edt, int xmlId){
		mKeyboardResId = xmlId;
		mEditInput = edt;
		//有些键盘不会自动获取焦点
		mEditInput.requestFocus();
		// The cursor starts at the end of the existing text.
		mEditInput.setSelection(mEditInput.getText().toString().length());
		
		// The first show of a layout builds it, and later shows reuse the same instance.
		if(mMapKeyboards.containsKey(xmlId)){
			mCurrKeyboard = mMapKeyboards.get(xmlId);
		}else{
			mCurrKeyboard = new Keyboard(mContext, xmlId);
			mMapKeyboards.put(xmlId, mCurrKeyboard);
		}	
		
		//显示键盘
		mKeyboardView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示键盘
	 * @param edt	输入框
	 * @param xmlId	要显示的键盘
	 */
	public void showKeyboard(EditText edt, int xmlId) {
		initKeyboard(edt, xmlId);
		
		mKeyboardView.setKeyboard(mCurrKeyboard);
	}
	
	/**
	 * 显示键盘
	 * @param edt	输入框
	 * @param xmlId	要显示的键盘
	 * @param isUpper 是否是大写
	 */
	public void showKeyboard(EditText edt, int xmlId, boolean isUpper) {
		initKeyboard(edt, xmlId);
		
		// shiftKeys changes codes by 32 on each call, so it runs only when the state differs;
		// shifting twice would turn a from 97 into 65 and then 33.
		if(isUpper && !isShifted()){
			shiftKeys(isUpper);
		}else if(!isUpper && isShifted()){
			shiftKeys(isUpper);
		}
		
		mKeyboardView.setKeyboard(mCurrKeyboard);
	}
	
	
	public int getKeyboardXml(){
		return mKeyboardResId;
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		int visibility = mKeyboardView.getVisibility();	
		if (visibility == View.VISIBLE) {
			mKeyboardView.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * 是否正在显示
	 */
	public boolean isShowing(){
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 设置Key事件监听
	 */
	public void setOnKeyDownListener(OnKeyDownListener l){
		mKeyDownListener = l;
	}
	
	/**
	 * 设置系统Key事件监听
	 */
	public void setOnKeyActionListener(OnKeyActionListener l){
		mKeyActionListener = l;
	}
	
	public EditText getEditText(){
		return mEditInput;
	}
	
	//切换大小写
	private void shiftKeys(boolean isUpper) {
		// Only keys whose label passes isLowLetter are changed; the codes of upper and lower ASCII
		// letters differ by 32, for example a is 97 and A is 65.
		List<Key> keylist = mCurrKeyboard.getKeys();
		if (isUpper) {
			mCurrKeyboard.setShifted(true);
			for (Key key : keylist) {
				if (key.label != null && isLowLetter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = (int) key.codes[0] - 32;
				}
			}
		} else {
			mCurrKeyboard.setShifted(false);
			for (Key key : keylist) {
				if (key.label != null && isLowLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = (int) key.codes[0] + 32;
				}
			}
		}
	}
	
	private boolean isLowLetter(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// The label is lowercased first, so uppercase labels also match and can be shifted back
		// down.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断大小写状态
	 */
	public boolean isShifted(){		
		
		// Reports false before any keyboard has been shown.
		return mCurrKeyboard != null ? mCurrKeyboard.isShifted() : false;
	}
	
	/**
	 * 输入事件监听
	 */
	public interface OnKeyDownListener{
		public boolean onKeyDown(EditText edit, int primaryCode);
	}
	
	/**
	 * 完成事件监听
	 */
	public interface OnKeyActionListener{
		public void onDone();
		public void onChange();
		public void onShift();
	}

}
