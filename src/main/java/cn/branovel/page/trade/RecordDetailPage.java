/*
 * Shows a list of name/value rows passed in from another page, under a title bar with a back
 * button and the passed-in title. receiveData stores the incoming pairs and title, initData copies
 * the pairs into per-row maps inside the list the adapter already holds, and the bar menu shows
 * the stored title.
 */
package cn.branovel.page.trade;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录详细页面
 *
 */
public class RecordDetailPage extends PageImpl {
	
	//数据源传入KEY
	public static final String EXTRA_KEY_NAMEVALUEPAIRS = "key_namevaluepairs";
	//标题传入KEY
	public static final String EXTRA_KEY_TITLE = "key_title";
	
	// - 列表控件
	private ListView mListView = null;
	// 列表数据适配器
	private SimpleAdapter mAdapter = null;
	
	//数据源
	private ArrayList<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();
	//ListView显示的数据源
	private List<Map<String,Object>> mLstData = new ArrayList<Map<String, Object>>();
	
	/**
	 * Map keys shared by initData, which fills each row, and the adapter's from-array, which binds
	 * the first two keys to the row's name and value text views.
	 */
	private final String ITEM_NAME = "item_name";
	private final String ITEM_VALUE = "item_value";
	private final String ITEM_COLOR = "item_color";
	
	//标题(页面启动传进来的)
	private String mTitle = "";
	
	@Override
	protected void initPage() {
		setContentView(R.layout.layout_recorddetailpage);
		
		mListView = (ListView)findViewById(R.id.recorddetailpage_listview);
		if(mListView!=null){
			// The adapter keeps a reference to mLstData itself, so initData must refill that same
			// list rather than assign a new one for rows to appear.
			mAdapter = new SimpleAdapter(getActivity(), mLstData,
					R.layout.layout_recorddetailpage_listitem, 
					new String[]{ITEM_NAME,ITEM_VALUE}, 
					new int[]{R.id.item_tv_name,R.id.item_tv_value});
			mListView.setAdapter(mAdapter);
		}
		
		bindBar(R.id.mainpage_titlebar);
	}
	
	//接收传递过来的数据
	@Override
	public void receiveData(Bundle data) {
		// Each key is read only when present, so a missing entry keeps the defaults: an empty pair
		// list (no rows) and an empty title.
		if(data!=null){
			if(data.containsKey(EXTRA_KEY_NAMEVALUEPAIRS)){
				mLstPairs = data.getParcelableArrayList(EXTRA_KEY_NAMEVALUEPAIRS);
			}
			if(data.containsKey(EXTRA_KEY_TITLE)){
				mTitle = data.getString(EXTRA_KEY_TITLE);
			}
		}
	}
	
	@Override
	protected void initData() {
		//将接收过来的键值对装换成listview适配器需要的格式
		mLstData.clear();
		// The list is cleared first and then rebuilt, so calling initData again does not duplicate
		// rows; two pairs give two maps.
		for(int i = 0 ; i < mLstPairs.size() ; i++){
			NameValuePair nvp = mLstPairs.get(i);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put(ITEM_NAME, nvp.getName());
			map.put(ITEM_VALUE, nvp.getValue());
			map.put(ITEM_COLOR, nvp.getColor());
			mLstData.add(map);
		}
		
		// Skipped when the list view was not found in the layout, since then no adapter was
		// created.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPageBarMenuItemSelected(int barid, BarMenuItem menuitem) {
		// 标题栏Item选中
		if(menuitem.getItemId() == 0){
			finish();
		}
	}
	
	@Override
	public boolean onCreatePageBarMenu(int barid, BarMenu menu) {
		// 标题栏菜单
		BarMenuImgItem bmi = new BarMenuImgItem(0,R.drawable.btn_back);
		bmi.setTag(TitleBar.Position.LEFT);
		menu.addItem(bmi);
		
		// mTitle is read here, so the title shown is whatever receiveData stored before the menu
		// is built.
		BarMenuTextItem bmti_title = new BarMenuTextItem(1,mTitle);
		bmti_title.setTag(TitleBar.Position.CENTER);
		bmti_title.setTextSize(18);
		menu.addItem(bmti_title);
		
		return true;
	}
}
