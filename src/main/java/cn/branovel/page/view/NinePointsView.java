/*
 * Hosts the nine-point pattern grid as a GameView. onCreate builds one PointsLayer, hands it the
 * listener, registers it for the PLAYING status and switches to that status. The text setters keep
 * their values and forward them once the layer exists, while lock, unLock, isLocked and reset
 * delegate to the layer directly.
 */
package cn.branovel.page.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.branovel.R;

import com.gallenia.game.lib.core.GameImpl;
import com.gallenia.game.lib.core.GameView;

public class NinePointsView extends GameView {

	/**
	 * Null until onCreate runs; lock, isLocked, unLock and reset call it without a check, so they
	 * need onCreate to have run first.
	 */
	private PointsLayer mPointsLayer = null;
	private PointsLayer.OnCheckListener mCheckListener = null;
	private String mTitle = "";
	private String mSubtitle = ""; 
	private String mHint = "";
	
	public NinePointsView(Context context) {
		super(context);
	}
	
    public NinePointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public NinePointsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void onCreate() {
		setCanvasColor(getContext().getResources().getColor(R.color.bg_page));
		mPointsLayer = new PointsLayer(this, getScreenWidth(), getScreenHeight());
		// The listener is passed to the layer only here, so setOnCheckListener must be called
		// before onCreate to take effect.
		mPointsLayer.setOnCheckListener(mCheckListener);
		mPointsLayer.onCreate();
		
		getLayerManager().putLayer(GameImpl.STATUS.PLAYING, mPointsLayer);
		setStatus(GameImpl.STATUS.PLAYING);
		
	}

	@Override
	public void onDestory() {
		
	}
	
	public void setOnCheckListener(PointsLayer.OnCheckListener listener){
		mCheckListener = listener;
	}
	
	public void setTitle(String title){
		mTitle = title;
		if(mPointsLayer != null){
			mPointsLayer.setTitle(title);
		}
	}
	
	public void setSubtitle(String title){
		mSubtitle = title;
		if(mPointsLayer != null){
			mPointsLayer.setSubtitle(title);
		}
	}
	
	public void setHint(String title){
		mHint = title;
		if(mPointsLayer != null){
			mPointsLayer.setHint(title);
		}
	}
	
	public void lock(){
		mPointsLayer.lock();
	}
	
	public boolean isLocked(){
		return mPointsLayer.isLocked();
	}
	
	public void unLock(){
		mPointsLayer.unLock();
	}
	
	public void reset(){
		mPointsLayer.reset();
	}

}
