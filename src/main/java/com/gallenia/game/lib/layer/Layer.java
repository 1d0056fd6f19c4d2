/*
 * A screen-sized container that owns an ordered list of BaseView children and passes the game loop
 * and touch input on to them. doDraw and doLogic walk the list in insertion order. doLogic also
 * drops sprites that report they are no longer alive. The addView and addViewAt methods append a
 * child and can place it at given coordinates, beside another view, or against one of this layer's
 * edges. Subclasses supply the onCreate, onPause and onResume hooks.
 */
package com.gallenia.game.lib.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallenia.game.lib.core.GameImpl;
import com.gallenia.game.lib.sprite.Sprite;
import com.gallenia.game.lib.view.BaseView;
import com.gallenia.game.lib.view.OnActionEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 层元件
 * 层通常分为两种：堆栈型层和翻页型层
 */
public abstract class Layer extends BaseView implements OnActionEventListener{
	//屏幕的宽
	private float mScreenWidth = 0.0f;
	//屏幕的高
	private float mScreenHeight = 0.0f;
	
	//该层包含的View元素
	private List<BaseView> mLstViews = new ArrayList<BaseView>();
	
	private GameImpl mGameView = null;
	
	/**
	 * 构造函数
	 * @param gv
	 * @param screenWidth
	 * @param screenHeight
	 */
	public Layer(GameImpl gv, float screenWidth, float screenHeight){
		super(gv.getContext());
		// The stored screen size becomes this layer's size through the getWidth and getHeight
		// overrides, and the gravity placement in addViewAt depends on that size.
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
		this.mGameView = gv;
	}
	
	@Override
	public void doDraw(Canvas canvas, Paint paint){
		
		// Children draw in insertion order, so later-added views paint over earlier ones.
		for(int i = 0; i<mLstViews.size(); i++){
			mLstViews.get(i).doDraw(canvas, paint);
		}
	}

	@Override
	public void doLogic(){
		//需要删除的元素列表
		List<Sprite> lstDel = new ArrayList<Sprite>();
		
		// Dead sprites are only collected during this pass and are removed afterwards. Removing
		// one inside this index loop would shift the next element into the current slot and skip
		// its update. A dead sprite gets no doLogic call on the frame it is removed.
		for(int i = 0; i<mLstViews.size(); i++){
			BaseView view = mLstViews.get(i);
			
			if(view instanceof Sprite){
				Sprite sp = (Sprite)view;
				if(sp.isAlive()){
					sp.doLogic();
				}else{
					lstDel.add(sp);
				}
			}else{
				view.doLogic();
			}
		}
		
		for(int i = 0; i<lstDel.size(); i++){
			mLstViews.remove(lstDel.get(i));
		}
	}
	
	/**
	 * 向该层中添加View元素
	 * @param view
	 */
	public void addView(BaseView view){
		if(view!=null)
			mLstViews.add(view);
	}
	
	/**
	 * 向该层中添加View元素
	 * @param view
	 * @param x
	 * @param y
	 */
	public void addView(BaseView view, float x, float y){
		if(view!=null){
			mLstViews.add(view);
			view.setXY(x, y);
		}
	}
	
	/**
	 * 相对某个View元素上下左右四个方向添加View元素
	 * @param view
	 * @param relGravity
	 * @param targetView
	 */
	public void addViewAt(BaseView view, RelativeGravity relGravity, BaseView targetView){
		if(view!=null){
			mLstViews.add(view);
			
			float x = 0.0f;
			float y = 0.0f;
			// The new view is centred on the target's centre line and pushed out by half of both
			// sizes, so the two edges touch. Example: a target with centre y 300 and height 100,
			// plus a new view of height 40, placed ABOVE gives centre y 300 - (100 + 40)/2 = 230.
			// A null relGravity matches no branch, so the view is centred on 0,0.
			float w = view.getWidth();
			float h = view.getHeight();
			
			if(relGravity == RelativeGravity.ABOVE){//视图在此之上
				x = targetView.getCenterX();
				y = targetView.getCenterY() - (targetView.getHeight() + h)/2;
			}else if(relGravity == RelativeGravity.BELOW){//视图在此之下
				x = targetView.getCenterX();
				y = targetView.getCenterY() + (targetView.getHeight() + h)/2;
			}else if(relGravity == RelativeGravity.LEFT_OF){//视图在此之左
				x = targetView.getCenterX() - (targetView.getWidth() + w)/2;
				y = targetView.getCenterY();
			}else if(relGravity == RelativeGravity.RIGHT_OF){//视图在此之右
				x = targetView.getCenterX() + (targetView.getWidth() + w)/2;
				y = targetView.getCenterY();
			}
			view.setCenterXY(x, y);
		}
	}
	
	/**
	 * 在某个具体的位置摆放元素，注意，这里需要其他九个同位置的对应关系
	 * @param view
	 * @param gravity
	 */
	public void addViewAt(BaseView view, int gravity){
		if(view!=null){
			mLstViews.add(view);
			
			float x = 0.0f;
			float y = 0.0f;
			float w = view.getWidth();
			float h = view.getHeight();
			
			// Only these exact flag combinations match. Any other gravity value, including one
			// with extra bits, falls to default and puts the view at 0,0. The bounds come from
			// this layer, whose width and height are the screen size. Example: a width of 480 and
			// a view 80 wide give x = left + (480 - 80)/2 = left + 200 in the centred cases.
			switch (gravity) {
			case Gravity.CENTER:
				x = getLeft() + (getWidth() - w)/2;
				y = getTop() + (getHeight() - h)/2;
				break;
			case Gravity.TOP | Gravity.CENTER_HORIZONTAL://顶部居中
				x = getLeft() + (getWidth() - w)/2;
				y = getTop();
				break;
			case Gravity.TOP | Gravity.LEFT://顶部居左
				x = getLeft();
				y = getTop();
				break;
			case Gravity.TOP | Gravity.RIGHT://顶部居右
				x = getRight() - w;
				y = getTop();				
				break;
			case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL://底部居中
				x = getLeft() + (getWidth() - w)/2;
				y = getBottom() - h;
				break;
			case Gravity.BOTTOM | Gravity.LEFT://底部居左
				x = getLeft();
				y = getBottom() - h;
				break;
			case Gravity.BOTTOM | Gravity.RIGHT://底部居右
				x = getRight() - w;
				y = getBottom() - h;
				break;
			case Gravity.CENTER_VERTICAL | Gravity.LEFT://居左
				x = getLeft();
				y = getTop() + (getHeight() - h)/2;
				break;
			case Gravity.CENTER_VERTICAL | Gravity.RIGHT://居右
				x = getRight() - w;
				y = getTop() + (getHeight() - h)/2;
				break;
			default:
				break;
			}
			
			view.setXY(x, y);
		}
	}
	
	/**
	 * 通过标识查找\获取该层中的某个元素
	 * @param tag
	 */
	public BaseView findViewByTag(Object tag){
		// Returns the first child in list order whose tag equals the given one. The check uses
		// tag.equals, so a child with a null tag never matches. A null tag returns null without
		// searching.
		if(tag!=null){
			BaseView baseView = null;
			for(int i = 0; i<mLstViews.size(); i++){
				baseView = mLstViews.get(i);
				
				if(tag.equals(baseView.getTag()))
					return baseView;
			}
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * 创建时的实际操作
	 */
	public abstract void onCreate();
	
	/**
	 * 暂停时的实际操作
	 */
	public abstract void onPause();
	
	/**
	 * 继续时的实际操作
	 */
	public abstract void onResume();
	
	@Override
	public float getWidth(){
		return mScreenWidth;
	}
	
	@Override
	public float getHeight(){
		return mScreenHeight;
	}
	
	public GameImpl getGameView(){
		return mGameView;
	}

	/**
	 * 按键事件,返回true表示有效，否则无效
	 */
	public boolean onKeyEvent(KeyEvent keyEvent){
		return false;
	}
	
	public void onDestory(){
		// Destroying only drops the children from the list and calls nothing on them.
		clear();
	}
	
	/**
	 * 清空该层信息
	 */
	public void clear(){
		mLstViews.clear();
	}
	
	/**
	 * Side of the target view used by addViewAt(view, relGravity, targetView).
	 */
	public enum RelativeGravity{
		LEFT_OF,
		RIGHT_OF,
		ABOVE,
		BELOW
	}
	
	public boolean onActionEvent(MotionEvent motionEvent, int actionType) {
		// Touch goes to every child under the point in list order, which is also draw order, so
		// the earliest-added view is asked first. Each hit view has its pressed and selected state
		// updated before its listener runs. The loop stops at the first listener that returns
		// true, and views under the point that were not reached keep their state.
		int count = mLstViews.size();
		
		BaseView baseView = null;
		
		for(int i = 0; i<count; i++){
			baseView = mLstViews.get(i);
			if(baseView.contiansXY(motionEvent.getX(), motionEvent.getY())){
				
				//设置状态：0为按下，4、5、6为抬起类动作
				if(actionType == 0){
					baseView.setPressed(true);
				}else if(actionType == 4 
						|| actionType == 5
						|| actionType == 6){
					baseView.setPressed(false);
					// Selection is only set on release and is never cleared here.
					if(baseView.isSelectable())
						baseView.setSelected(true);
				}
				
				//调用相应的函数
				BaseView.OnViewEventListener viewEventListener = baseView.getOnViewEventListener();
		    	if(viewEventListener!=null && viewEventListener.onViewEvent(baseView, motionEvent, actionType))
		    		return true;
			}
		}
		
		return false;
	}

	public boolean onActionFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not handled at this level.
		return false;
	}
	
	public boolean onActionScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int count = mLstViews.size();
		
		BaseView baseView = null;
		for(int i = 0; i < count; i++){
			baseView = mLstViews.get(i);
			// Once the finger's current position (e2) leaves a view, that view's pressed state is
			// cleared. The method always returns false, so a scroll is never treated as consumed.
			if(!baseView.contiansXY(e2.getX(), e2.getY()))
				baseView.setPressed(false);
		}
		return false;
	}
}
