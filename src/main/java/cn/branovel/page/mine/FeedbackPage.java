/*
 * Collects user feedback from six checkboxes, a free-text box and an optional phone field, and
 * posts it to the server as one pipe-separated string. The title bar's submit item calls
 * requestSubmitFeedback, which checks the inputs, builds the string and sends it with requestText.
 * The server's text reply arrives in updateFromText, which shows a result alert and, on success,
 * clears the form through resetData once the alert is dismissed.
 */
package cn.branovel.page.mine;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.model.HttpModelParams;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPage extends PageImpl
{
	private EditText mEdtContent = null;
	private EditText mEdtPhone = null;
	/**
	 * Checkbox view ids in display order; a box's 1-based position in this array is the option
	 * number sent to the server, so reordering it changes what is submitted.
	 */
	private int[] mCbItems = {
		R.id.feedbackpage_cb_1,
		R.id.feedbackpage_cb_2,
		R.id.feedbackpage_cb_3,
		R.id.feedbackpage_cb_4,
		R.id.feedbackpage_cb_5,
		R.id.feedbackpage_cb_6
	};
	/**
	 * Filled in initPage in the same order as mCbItems, so index i holds the view for mCbItems[i].
	 */
	private CheckBox[] mCbItemHolders = new CheckBox[mCbItems.length];
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_feedbackpage);
		for(int i = 0; i < mCbItems.length; i ++)
		{
			mCbItemHolders[i] = (CheckBox) findViewById(mCbItems[i]);
		}
		mEdtContent = (EditText) findViewById(R.id.feedbackpage_edt_content);
		mEdtPhone = (EditText) findViewById(R.id.feedbackpage_edt_phone);
		bindBar(R.id.mainpage_titlebar);
	}
	@Override
	public void updateFromText(String result)
	{
		// Only a reply of exactly "0" counts as success; any other text, including null, takes the
		// failure branch.
		if("0".equals(result))
		{
			showAlert("感谢您的反馈，您的意见与建议已成功提交!", new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Clearing waits until the alert is dismissed, so the form stays filled while
					// the message is on screen.
					resetData();
				}
			});
		}else
		{
			showAlert("您的意见与建议提交失败，请稍后再试!");
		}
	}
	private void requestSubmitFeedback()
	{
		List<String> ids = new ArrayList<String>();
		for(int i = 0; i < mCbItemHolders.length; i ++)
		{
			if(mCbItemHolders[i].isChecked())
			{
				ids.add(String.valueOf(i + 1));
			}
		}
		String content = mEdtContent.getText().toString();
		String phone = mEdtPhone.getText().toString();
		// Submission needs at least one checked box or some text; a phone number alone is not
		// enough.
		if(ids.size() == 0 && content.length() == 0)
		{
			showTip("您尚未选择或者填写您宝贵的意见与建议!");
		}else
		{
			StringBuffer sb = new StringBuffer();
			// An empty phone is sent as "0". A non-empty one must be exactly 11 characters,
			// otherwise a tip is shown and nothing is sent.
			if(phone.length() == 0)
			{
				sb.append("0|");
			}else
			{
				if(phone.length() != 11)
				{
					showTip("您输入的手机号码有误，请确认后重新输入！");
					return;
				}
				sb.append(phone + "|");
			}
			// Traced: no phone, boxes 2 and 5 checked and text "abc" give "0|2,5|abc"; with no box
			// checked the middle field is empty, giving "0||abc".
			if(ids.size() == 0)
				sb.append("|");
			else
			{
				for(int i = 0; i < ids.size(); i ++)
				{
					if(i != (ids.size() - 1))
					{
						sb.append(ids.get(i) + ",");
					}else
					{
						sb.append(ids.get(i) + "|");
					}
				}
			}
			sb.append(content);
			HttpModelParams params = new HttpModelParams();
			params.addParam("SID", sb.toString());
			this.requestText(DataModule.HTTP_FEEDBACK, params);
		}
	}
	@Override
	protected void resetData()
	{
		for(int i = 0; i < mCbItemHolders.length; i ++)
		{
			mCbItemHolders[i].setChecked(false);
		}
		mEdtContent.setText("");
		mEdtPhone.setText("");
	}
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// The ids match onCreatePageBarMenu: 0 is back and 2 is submit, while the title item 1
		// does nothing.
		if(menuitem.getItemId() == 0)
		{
			this.finish();
		}else if(menuitem.getItemId() == 2) //提交按钮
		{
			requestSubmitFeedback();
		}
	}
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "意见反馈");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		
		BarMenuTextItem rightItem = new BarMenuTextItem(2, " 提交 ");
		rightItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(rightItem);
		return true;
	}
}
