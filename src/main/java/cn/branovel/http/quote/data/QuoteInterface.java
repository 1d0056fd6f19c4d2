package cn.branovel.http.quote.data;

/**
 * 行情协议标记接口
 */
public interface QuoteInterface
{
}
