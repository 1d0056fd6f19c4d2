/*
 * Draws a 3x3 grid of round targets with title, subtitle and hint labels, and turns a finger drag
 * across them into an ordered list of point indices. Touches of action type 0 and scroll moves
 * feed checkPoint, which selects any target under the finger, fills in a skipped middle target,
 * stores the finger position and repaints. doDraw then joins the chosen centres and the finger
 * with thick lines, and action type 4 hands the indices to the OnCheckListener. Selections persist
 * until reset, and lock stops new ones without clearing them.
 */
package cn.branovel.page.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import cn.branovel.R;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.game.lib.core.GameImpl;
import com.gallenia.game.lib.layer.Layer;
import com.gallenia.game.lib.view.LabelView;
import com.gallenia.game.lib.view.RoundView;

import java.util.ArrayList;
import java.util.List;

public class PointsLayer extends Layer {
	
	/**
	 * Targets in selection order, each at most once; only reset clears the list.
	 */
	private List<RoundView> mLstPoints = new ArrayList<RoundView>();
	/**
	 * All nine targets, built once in onCreate in row-major order, so a target's list index equals
	 * its tag.
	 */
	private List<RoundView> mLstRoundViews = new ArrayList<RoundView>();
	
	/**
	 * Last finger position, which is the loose end of the drawn path.
	 */
	private int mCurrX = 0;    
	private int mCurrY = 0;
	/**
	 * Stroke width of the path; the dot at each joint has half this as its radius.
	 */
	private int mLineWidth = 20;
	
	private LabelView mLabelHint = null;
	private LabelView mLabelTitle = null;
	private LabelView mLabelSubtitle = null;
	
	private String mTitle = "";
	private String mSubtitle = ""; 
	private String mHint = "";
	
	private boolean mIsLocked = false;
	private int mColor = Color.BLUE;
	
    /**
     * Called on action type 4 with the selected tags; may be null.
     */
    private OnCheckListener mCheckListener = null;

	public PointsLayer(GameImpl gv, float screenWidth, float screenHeight) {
		super(gv, screenWidth, screenHeight);
	}

	@Override
	public void onCreate() {
		
		int textColor = getContext().getResources().getColor(R.color.txt_normal);
		mColor = getContext().getResources().getColor(R.color.pwd_color);
		
		final int topHeight = 100;
		int textSize = FontUtils.sp2px(getContext(), 24);
				
		mLabelTitle = new LabelView(getContext());
		mLabelTitle.setTextSize(textSize);
		mLabelTitle.setTextColor(textColor);
		mLabelTitle.setCenterXY(getWidth() / 2.0f, topHeight/2.0f);
		addView(mLabelTitle);
		
		mLabelSubtitle = new LabelView(getContext());
		mLabelSubtitle.setTextSize(textSize);
		mLabelSubtitle.setTextColor(textColor);
		addViewAt(mLabelSubtitle, Layer.RelativeGravity.BELOW, mLabelTitle);
		
		float bottomHeight = 100.0f; 
		
		int rows = 3;
		int cols = 3;
		
		float width = getWidth();
		float height = getHeight();
		
		float perWidth = width / cols;
		float perHeight = height / rows;
		
		float offsetY = 0.0f;
		float offsetX = 0.0f;
		
		float radius;
		
		// keep the grid square and centre it along the longer side
		if(height < width){
			radius = 5.0f * perHeight / 18;
			perWidth = perHeight;
			offsetX = (width - height) / 2.0f;
		}else{
			// The diameter is 10/18 of a cell. Example: 900 wide and 1200 high give 300 per cell,
			// a radius of about 83.3 and offsetY 150, so the grid fills a 900 by 900 square
			// centred vertically.
			radius = 5.0f * perWidth / 18;
			perHeight = perWidth;
			offsetY = (height - width) / 2.0f;
		}
		
		for(int row = 0; row < rows; row++){
			float centerY = row * perHeight + perHeight / 2.0f + getTop() + offsetY;
			
			for(int col = 0; col < cols; col++){
				float centerX = col * perWidth + perWidth / 2.0f + getLeft() + offsetX;
				RoundView v = new RoundView(getContext());
				
				v.setRadius(radius);
				v.setCenterXY(centerX, centerY);
				v.setColorNormal(Color.TRANSPARENT);
				v.setBorderColor(mColor);
				v.setColorSelected(mColor);
				v.setColorPressed(mColor);
				// Tags run row by row: 0,1,2 on top, 3,4,5 in the middle, 6,7,8 at the bottom.
				// canLine and checkPoint depend on this numbering.
				v.setTag(row * cols + col);
				v.setBorderWidth(5);
				
				addView(v);
				
				mLstRoundViews.add(v);
			}
		}
		
		mLabelHint = new LabelView(getContext());
		mLabelHint.setTextSize(textSize);
		mLabelHint.setTextColor(textColor);
		mLabelHint.setCenterXY(getWidth() / 2.0f, getHeight() - bottomHeight / 2.0f);
		addView(mLabelHint);
	}
	
	@Override
	public void doDraw(Canvas canvas, Paint paint) {
		super.doDraw(canvas, paint);		
		
		// Each pass draws the segment into point i; only the last point also gets a segment to the
		// finger, so the path follows the drag.
		for(int i = 0; i < mLstPoints.size(); i++){
			if(i == 0){
				// A single point draws only its line to the finger and the two end dots.
				if(mLstPoints.size() == 1){
					RoundView p = mLstPoints.get(0);
					paint.setColor(mColor);
					paint.setStrokeWidth(mLineWidth);
					canvas.drawLine(p.getCenterX(), p.getCenterY(), mCurrX, mCurrY, paint);
					paint.setColor(mColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(p.getCenterX(), p.getCenterY(), mLineWidth / 2, paint);
					canvas.drawCircle(mCurrX, mCurrY, mLineWidth / 2, paint);
				}
			}else if(i > 0){
				RoundView p1 = mLstPoints.get(i - 1);
				RoundView p2 = mLstPoints.get(i);
				
				paint.setColor(mColor);
				paint.setStrokeWidth(mLineWidth);
				canvas.drawLine(p1.getCenterX(), p1.getCenterY(), p2.getCenterX(), p2.getCenterY(), paint);
				
				if(i == mLstPoints.size() - 1){
					canvas.drawLine(p2.getCenterX(), p2.getCenterY(), mCurrX, mCurrY, paint);
					paint.setColor(mColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(mCurrX, mCurrY, mLineWidth / 2, paint);
				}
				
				paint.setColor(mColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p1.getCenterX(), p1.getCenterY(), mLineWidth / 2, paint);
				canvas.drawCircle(p2.getCenterX(), p2.getCenterY(), mLineWidth / 2, paint);
			}				
		}
	}

	@Override
	public void onPause() {		
	}

	@Override
	public void onResume() {		
	}

	public void setTitle(String title){
		mTitle = title;
		if(mLabelTitle != null){
			mLabelTitle.setText(title);
		}
	}
	
	public void setSubtitle(String title){
		mSubtitle = title;
		if(mLabelSubtitle != null){
			mLabelSubtitle.setText(title);
		}
	}
	
	public void setHint(String title){
		mHint = title;
		if(mLabelHint != null){
			mLabelHint.setText(title);
		}
	}
	
	public void lock(){
		mIsLocked = true;
	}
	
	public void unLock(){
		mIsLocked = false;
	}
	
	public boolean isLocked(){
		return mIsLocked;
	}
	
	/**
	 * Deselects and forgets every chosen target, then repaints. The lock state is left unchanged,
	 * and reporting through onCheck does not call this.
	 */
	public void reset(){
		int size = mLstPoints.size();
		for(int i = 0; i < size; i++){
			mLstPoints.get(i).setSelected(false);
		}
		mLstPoints.clear();

		getGameView().repaint();
	}
	
	@Override
	public boolean onActionScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		// Moves select points only while unlocked.
		if(!isLocked()){
			checkPoint(e2);
		}
		
		return super.onActionScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onActionEvent(MotionEvent e, int actionType) {
		
		// Tags are reported in selection order, so an L-shaped drag gives {0, 3, 6, 7, 8}. This
		// runs even while locked, and nothing is reported when no target is chosen.
		if(actionType == 4){
			int size = mLstPoints.size();
			if(size > 0){
				int result[] = new int[size];
				
				for(int i = 0; i < size; i++){
					RoundView v = mLstPoints.get(i);
					int tag = (Integer) v.getTag();
					result[i] = tag;
				}
				
				if(mCheckListener != null){
					mCheckListener.onCheck(result);
				}
			}
		}else if(actionType == 0){
			if(!isLocked()){
				checkPoint(e);				
			}
		}
		
		return super.onActionEvent(e, actionType);
	}
	
	/**
	 * True for the eight pairs that skip exactly one target along a row, column or diagonal;
	 * callers pass the smaller tag first. The skipped target's tag is their average, so 2 and 6
	 * give 4.
	 */
	private boolean canLine(int start, int end){
		
		return (start == 0 && end == 2) ||
			   (start == 3 && end == 5) || 
			   (start == 6 && end == 8) || 
			   (start == 0 && end == 6) ||
			   (start == 1 && end == 7) ||
			   (start == 2 && end == 8) ||
			   (start == 0 && end == 8) ||
			   (start == 2 && end == 6);		
	}
	
	private void checkPoint(MotionEvent e){
		// Every target is tested against the event point, and only targets not yet chosen are
		// added.
		for(int i = 0; i < mLstRoundViews.size(); i++){
			RoundView v = mLstRoundViews.get(i);
			if(v.contiansXY(e.getX(), e.getY())){
					if(!mLstPoints.contains(v)){
					v.setSelected(true);
					
					// When the move jumps over a middle target, that target is added first so the
					// path passes through it: dragging from 0 to 2 records 0, 1, 2.
					if(mLstPoints.size() >= 1){
						RoundView last = mLstPoints.get(mLstPoints.size() - 1);
						int tag1 = (Integer) last.getTag();
						int tag2 = (Integer) v.getTag();
						
						boolean canLine;
						
						if(tag1 > tag2){
							canLine = canLine(tag2, tag1);
						}else{
							canLine = canLine(tag1, tag2);
						}
						
						if(canLine){
							int tag = (tag1 + tag2) / 2;
							RoundView view = (RoundView) findViewByTag(tag);					
							
							// A middle target that is already chosen is not added again, so the
							// order 1, 0, 2 still lists each tag once.
							if(view != null && !mLstPoints.contains(view)){
								view.setSelected(true);
								mLstPoints.add(view);
							}
						}
					}
					
					mLstPoints.add(v);
				}

			}
		}
		// The finger position is stored even when no target is hit, so the loose line keeps
		// tracking the drag.
		mCurrX = (int) e.getX();
		mCurrY = (int) e.getY();
		
		getGameView().repaint();
	}

	public void setOnCheckListener(OnCheckListener listener){
		mCheckListener = listener;
	}
	
	/**
	 * result holds tags 0 to 8 without repeats, in the order they were chosen.
	 */
	public static interface OnCheckListener{
		public void onCheck(int result[]);
	}
}
