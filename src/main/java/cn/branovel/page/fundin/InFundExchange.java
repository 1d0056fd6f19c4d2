/*
 * Shows the fund exchange layout and loads no data, as initData is left empty.
 */
package cn.branovel.page.fundin;

import cn.branovel.R;
import cn.branovel.page.PageImpl;

public class InFundExchange extends PageImpl 
{

	@Override
	protected void initPage()
	{
		this.setContentView(R.layout.layout_infundexchange);
	}

	
	
	
	
	
	
	
	
	
	
	@Override
	protected void initData()
	{}

	

}
