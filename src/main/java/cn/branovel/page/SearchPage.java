/*
 * Searches the locally cached stock list as the user types and shows matches by code and name;
 * tapping a row opens the quote page with the whole result list. Each text change runs search,
 * which refills mLstData in place and notifies the adapter built over that same list. A custom
 * KeyboardView stands in for the text input and switches between number and letter layouts. Its
 * helper mKeyboardUtils is created in initData and is also used by the touch listener that
 * initPage sets up.
 */
package cn.branovel.page;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.branovel.R;
import cn.branovel.data.Goods;
import cn.branovel.service.StockUpdateService;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 股票搜索：按代码、名称或拼音首字母查找本地股票列表，点击打开行情
 */
public class SearchPage extends PageImpl {

	private EditText mEdtSearch = null;
	private ListView mListView = null;
	private KeyboardView mKeyboardView = null;
	private KeyboardUtils mKeyboardUtils = null;

	private SimpleAdapter mAdapter = null;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the current results. Rows are the maps returned by
	 * StockUpdateService.getStockList.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_searchpage);
		mKeyboardView = (KeyboardView) findViewById(R.id.searchpage_keyboardview);
		mEdtSearch = (EditText) findViewById(R.id.searchpage_edt_search);
		if (mEdtSearch != null) {
			mEdtSearch.addTextChangedListener(mTextWatcher);
			mEdtSearch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Reopens whichever layout was shown last, so a user who switched to letters
					// gets letters again; returning true consumes the touch.
					mKeyboardUtils.showKeyboard(mEdtSearch, mKeyboardUtils.getKeyboardXml());
					return true;
				}
			});
		}
		mListView = (ListView) findViewById(R.id.searchpage_listview);
		if (mListView != null) {
			mAdapter = new SimpleAdapter(getActivity(), mLstData,
					R.layout.layout_searchpage_listitem,
					new String[]{StockUpdateService.KEY_CODE, StockUpdateService.KEY_NAME},
					new int[]{R.id.item_tv_stockcode, R.id.item_tv_stockname});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// Builds Goods from every current result, not just the tapped one, so the
					// quote page receives the whole list with the tapped position as index;
					// KEY_GOODS_ID must hold integer text or parseInt throws.
					ArrayList<Goods> lstGoods = new ArrayList<Goods>();
					for (int i = 0; i < mLstData.size(); i++) {
						Map<String, String> map = mLstData.get(i);
						lstGoods.add(new Goods(Integer.parseInt(map.get(StockUpdateService.KEY_GOODS_ID)),
								map.get(StockUpdateService.KEY_NAME)));
					}
					gotoQuote(lstGoods, index);
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		mKeyboardUtils.showKeyboard(mEdtSearch, R.xml.keyboard_stock_numbers);
		mKeyboardUtils.setOnKeyActionListener(new KeyboardUtils.OnKeyActionListener() {

			@Override
			public void onShift() {
			}

			@Override
			public void onDone() {
				mKeyboardUtils.hideKeyboard();
			}

			@Override
			public void onChange() {
				if (mKeyboardUtils.getKeyboardXml() == R.xml.keyboard_stock_letters) {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_numbers);
				} else {
					mKeyboardUtils.showKeyboard(mKeyboardUtils.getEditText(), R.xml.keyboard_stock_letters, true);
				}
			}
		});
	}

	/**
	 * 代码或拼音以输入开头、或名称包含输入的股票
	 */
	private void search(String text) {
		mLstData.clear();
		// Code and pinyin are matched by prefix against the upper-cased key, while the name is
		// matched by substring against the text as typed; for input "pa" the key "PA" matches a
		// pinyin starting with "PA", and "600" matches code "600000".
		String key = text.toUpperCase(Locale.US);
		// Empty input (trimmed by the watcher) leaves the list cleared, so the results empty out.
		if (key.length() > 0) {
			List<Map<String, String>> stocks = StockUpdateService.getStockList(getContext());
			for (int i = 0; i < stocks.size(); i++) {
				Map<String, String> map = stocks.get(i);
				if (map.get(StockUpdateService.KEY_CODE).startsWith(key)
						|| map.get(StockUpdateService.KEY_PINYIN).toUpperCase(Locale.US).startsWith(key)
						|| map.get(StockUpdateService.KEY_NAME).contains(text)) {
					mLstData.add(map);
				}
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			search(s.toString().trim());
		}
	};

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "股票搜索");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}
}
