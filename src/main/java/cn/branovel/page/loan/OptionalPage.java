/*
 * Shows the user's saved goods as a drag-to-reorder list, lets each entry be deleted, and links to
 * a search page for adding more. Each resume reloads the list from the shared optional info held
 * by DataModule. Dropping a row reorders both the local list and that shared object and sets
 * mHasSorted. Leaving through the bar's back item or the back key uploads the new order when it
 * has changed and the user has a phone number, then finishes once the upload reports back;
 * otherwise the page leaves at once.
 */
package cn.branovel.page.loan;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.OptionalInfo;
import cn.branovel.data.UserInfo;
import cn.branovel.page.OnZXGOperateListener;
import cn.branovel.page.PageImpl;
import cn.branovel.page.SearchPage;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.widget.DragdropListView;

import java.util.ArrayList;
import java.util.List;

public class OptionalPage extends PageImpl{

	private DragdropListView mListView = null;
	
	/**
	 * Local copy of the goods shown by the adapter, refilled on every resume and kept in the same
	 * order as mOptionalInfo after drags and deletes.
	 */
	private List<Goods> mLstData = new ArrayList<Goods>();
	
	private OptionalAapter mAdapter = null;
	
	private TextView mTvAddZXG = null;
	
	private OptionalInfo mOptionalInfo = null;
	
	/**
	 * Set after any drop and cleared only after a successful upload, so a failed upload leaves the
	 * order still marked as changed.
	 */
	private boolean mHasSorted = false;
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_optionalpage);
		
		//ListView
		mListView = (DragdropListView) findViewById(R.id.pageoptional_lv);
		if (mListView != null)
		{
			// Tapping the empty-state text opens search inside the main page's content container.
			TextView tvEmpty = (TextView) findViewById(R.id.pageoptional_tv_empty);
			tvEmpty.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PageIntent intent = new PageIntent(OptionalPage.this, SearchPage.class);
					startPage(R.id.mainpage_content, intent);
				}
			});
			LinearLayout emptyContent = (LinearLayout) findViewById(R.id.pageoptional_emptycontent);
			// The list shows emptyContent instead of rows whenever the adapter has no items.
			mListView.setEmptyView(emptyContent);
			
			mListView.setOnDragListener(new DragdropListView.OnDragListener()
			{
				
				@Override
				public void onDrag(int from, int to)
				{
				}
			});
			
			mListView.setOnDropListener(new DragdropListView.OnDropListener()
			{
				@Override
				public void onDrop(int from, int to)
				{
					//更换序列
					Goods item = mLstData.remove(from);
					mLstData.add(to, item);
					
					mAdapter.notifyDataSetChanged();
					
					// The shared object is rebuilt from the local list so its order matches what
					// is on screen.
					mOptionalInfo.clear();
					mOptionalInfo.addAll(mLstData);
					
					mHasSorted = true;
				}
			});
		}
		
		mTvAddZXG = (TextView) findViewById(R.id.optionalpage_tv_addzxg);
		if (mTvAddZXG != null)
		{
			mTvAddZXG.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PageIntent intent = new PageIntent(OptionalPage.this, SearchPage.class);
					// Unlike the empty-state link, this starts search without naming a container.
					startPage(intent);
				}
			});
		}
		
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData()
	{
		
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		
		// Reloading on each resume lets goods added on other pages, such as search, appear here.
		mOptionalInfo = DataModule.getInstance().getOptionalInfo();
		mLstData.clear();
		mLstData.addAll(mOptionalInfo.getAllGoods());
		
		// The adapter is created on the first resume; later resumes only refresh it.
		if (mAdapter == null)
		{
			mAdapter = new OptionalAapter();
			mListView.setAdapter(mAdapter);
		}
		else 
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		switch (menuitem.getItemId())
		{
		// Id 0 is the back image added in onCreatePageBarMenu; the centre title (id 1) has no
		// action.
		case 0:
		{
			if (mHasSorted)
			{
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				if (userInfo.hasPhoneNumber())
				{
					//上传数据
					uploadZXG(new OnZXGOperateListener()
					{
						@Override
						public void onOperate(String code, boolean isSuccess, int[] goodsIds)
						{
							if (isSuccess)
							{
								mHasSorted = false;
								showTip("更新自选股排序成功!");
							}
							else 
							{
								showTip("更新自选股排序失败!");
							}
							// Runs after either outcome, so the page closes once the upload
							// answers, whether or not it succeeded.
							finish();
						}
					});
				}
				else 
				{
					//直接退出
					finish();
				}
			}
			else 
			{
				//直接退出
				finish();
			}
		}break;
		}
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem centerItem = new BarMenuTextItem(1, "我的自选");
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mHasSorted)
			{
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				// Without a phone number nothing is uploaded and the key falls through to the
				// default handling below.
				if (userInfo.hasPhoneNumber())
				{
					//上传数据
					uploadZXG(new OnZXGOperateListener()
					{
						@Override
						public void onOperate(String code, boolean isSuccess, int[] goodsIds)
						{
							if (isSuccess)
							{
								mHasSorted = false;
								showTip("更新自选股排序成功!");
							}
							else 
							{
								showTip("更新自选股排序失败!");
							}
							finish();
						}
					});
					// Consumes the key so the default back handling does not close the page before
					// the upload answers.
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

		
	class OptionalAapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mLstData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mLstData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Position serves as the id, so ids change when rows are moved or deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call; convertView is not reused.
			View view = View.inflate(getContext(), R.layout.layout_optionalpage_listitem, null);
			final Goods item = (Goods) getItem(position);
			TextView tvName = (TextView) view.findViewById(R.id.item_tv_stockname);
			tvName.setText(item.getGoodsName());
			
			TextView tvCode = (TextView) view.findViewById(R.id.item_tv_stockcode);
			tvCode.setText(item.getGoodsCode());
			
			ImageView ivDel = (ImageView) view.findViewById(R.id.item_iv_del);
			ivDel.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					deleteZXG(item.getGoodsId(), new OnZXGOperateListener()
					{
						
						@Override
						public void onOperate(String code, boolean isSuccess, int[] goodsIds)
						{
							if (isSuccess)
							{
								// The row is removed only when both the server delete and the
								// shared delete succeed; otherwise a failure tip is shown and the
								// row stays.
								if (mOptionalInfo.delGoods(item))
								{
									mLstData.remove(item);
									notifyDataSetChanged();
									
									showTip("删除自选成功!");
								}
								else 
								{
									showTip("删除自选失败!");
								}
							}
							else 
							{
								showTip("删除自选失败!");
							}
						}
					});
				}
			});
			
			return view;
		}
		
	}
}
