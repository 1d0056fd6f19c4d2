/*
 * Maps a numeric data type to the package class that encodes that request and decodes its reply.
 * Each call builds a new QuoteHead from the same type, so every package gets its own head.
 */
package cn.branovel.http.quote.pkg;

import cn.branovel.http.quote.data.QuoteHead;
import cn.branovel.http.quote.data.QuoteInterface;

/**
 * 行情包工厂
 *
 */
public class QuotePackageFactory implements QuoteInterface
{
	private static QuotePackageFactory mInstance = null;
	
	private QuotePackageFactory()
	{
		
	}
	
	/**
	 * The instance is created lazily on the first call, and later calls return that same instance.
	 */
	public static QuotePackageFactory getInstance()
	{
		if (mInstance==null)
			mInstance = new QuotePackageFactory();
		return mInstance;
	}
	
	public QuotePackageImpl createPackage(short dataType)
	{
		QuotePackageImpl pkg = null;
		
		QuoteHead head = new QuoteHead(dataType);
		switch (dataType)
		{
		case 9840:			//分笔数据
			pkg = new TickPackage(head);
			break;
		case 9810:			//K线包
			pkg = new KLinePackage(head);
			break;
		case 9811:			//指数包
			pkg = new IndexPackage(head);
			break;
		case 9800:			//五档包
			pkg = new FivePackage(head);
			break;
		case 9801:			//五档包
			pkg = new FiveNewPackage(head);
			break;
		case 9830:			//走势包
			pkg = new MinutePackage(head);
			break;
		case 9850:
			pkg = new GridPackage(head);
			break;
		case 9861:			//股票列表
			pkg = new StockListPackage(head);
			break;
		case 9870:
			pkg = new ObjectListPackage(head);
			break;
		case 10001:
			pkg = new NewStockPrepublishPackage(head);
			break;
		case 10002:
			pkg = new NewStockSubscribePackage(head);
			break;
		case 10003:
			pkg = new NewStockBallotRatePackage(head);
			break;
		case 10004:
			pkg = new NewStockPublishedPackage(head);
			break;
		// Any unlisted type, such as 9871, returns null, so callers must check the result before
		// use.
		default:
			pkg = null;
			break;
		}
		
		return pkg;
	}
	
}
