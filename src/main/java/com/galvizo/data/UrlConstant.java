/*
 * Builds absolute endpoint URLs for the server by joining a base address with fixed relative paths
 * under /wskh/mobile/. Every public getter calls getBaseUrl and then createUrlWithBaseUrl, so the
 * base is read from DataModule.HTTP_KH on each call rather than stored in this class. The path
 * constants are private and each one is exposed through exactly one getter, so callers never see
 * the raw paths or do their own joining.
 */
package com.galvizo.data;

public class UrlConstant
{
    public static final boolean DEBUG_MODEL = false;
    
    // 静态常量
    private static final String _SERVICE_ADDRESS = "https://kh.broker.example";
    /**
     * When this has any characters, getBaseUrl inserts a colon and this value between the base
     * address and each path; for example, a value of 8443 would turn base B into B:8443.
     */
    private static final String _SERVICE_PORT = "";
    
    /**
     * Relative paths in the login, main and query groups. Each one begins with a slash because
     * createUrlWithBaseUrl concatenates without adding a separator.
     */
    private static final String _GET_VERIFICATION_URL = "/wskh/mobile/login/getSjyzm";
    private static final String _GOTO_STEP_PARAM_URL = "/wskh/mobile/main/gotoStep";
    private static final String _LOGIN_URL = "/wskh/mobile/main/loginBysj";
    private static final String _UPLOAD_IMAGE_URL = "/wskh/mobile/main/upload";
    private static final String _SAVE_CURRENT_STEP_URL = "/wskh/mobile/main/saveCurrentStep";
    private static final String _SAVE_STEP_INFO_URL = "/wskh/mobile/main/saveStepInfo";
    private static final String _GET_STEP_INFO_URL = "/wskh/mobile/main/getStepInfo";
    private static final String _GET_OCR_INFO_URL = "/wskh/mobile/main/getOcrInfo";
    private static final String _HTXY_URL = "/wskh/mobile/query/queryHtxy";
    private static final String _CGXY_URL = "/wskh/mobile/query/queryCgxy";
    
    // 数字证书相关url
    private static final String CERT_REQUEST_URL = "/wskh/mobile/cert/certRequest";
    private static final String UPDATE_CERT_URL = "/wskh/mobile/cert/updateCert";
    private static final String QUERY_CERT_URL = "/wskh/mobile/cert/queryCert";
    private static final String RELOAD_CERT_URl = "/wskh/mobile/cert/reloadCert";
    private static final String CHECK_DN_CERT_URL = "/wskh/mobile/cert/checkDn";
    private static final String DOWNLOAD_CERT_URL = "/wskh/mobile/cert/downLoadCert";
    private static final String DETACHED_SIGN_URL = "/wskh/mobile/cert/detachedSign";
    
    private static final String SFXXHC_URL = "/wskh/mobile/query/sfxxhc";
    //获取UUID
    private static final String UUID_URL = "/wskh/mobile/cowork/getUUID";
    private static final String GAWSFYZ_URL = "/wskh/mobile/query/gawSfyz";
    private static final String GAW_XXHC_URL = "/wskh/mobile/query/gawAndShxxhc";
    // 提交接口
    private static final String SUBMIT_KHXX_Url = "/wskh/mobile/main/lastCommit";
    // 查询客户信息
    private static final String QUERY_KHXX_Url = "/wskh/mobile/query/queryKhztxx";
    // 查询资金账号
    private static final String QUERY_ZDZH_URL = "/wskh/mobile/query/queryZdzhcx";
    // 删除数据接口
    private static final String REMOVE_DATA_URL = "/wskh/mobile/login/removeData";
    // 查询后台提示信息
    private static final String TIPS_Url = "/wskh/mobile/query/getTips";
    // 更新存管银行指定账号
    private static final String RENEW_CGZD_URL = "/wskh/mobile/main/renewCgyhzd";
    private static final String QUERY_KHQZXX_URL = "/wskh/mobile/query/queryKhqzxx";

    /**
     * Each getter builds a new String on every call and caches nothing, so the URL reflects
     * whatever DataModule.HTTP_KH holds at that moment.
     */
    public static String getCertRequestUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), CERT_REQUEST_URL);
    }

    public static String getQueryCertUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), QUERY_CERT_URL);
    }

    public static String getDownloadCertUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), DOWNLOAD_CERT_URL);
    }
    
    public static String getDetachedSignUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), DETACHED_SIGN_URL);
    }

    /**
     * Copies DataModule.HTTP_KH and appends a colon and the port only when _SERVICE_PORT has
     * characters. A null HTTP_KH would make the StringBuffer constructor throw
     * NullPointerException, so every public getter depends on it being set.
     */
    private static String getBaseUrl()
    {
        StringBuffer l_buffer = new StringBuffer(cn.branovel.data.DataModule.HTTP_KH);
        if (_SERVICE_PORT.length() > 0) l_buffer.append(":").append(_SERVICE_PORT);
        return l_buffer.toString();
    }

    /**
     * This is plain concatenation with no separator handling: base B and path
     * /wskh/mobile/main/upload give B/wskh/mobile/main/upload. A base ending in a slash would
     * produce a double slash, and a path without a leading slash would run into the host or port.
     */
    private static String createUrlWithBaseUrl(String baseUrl, String path)
    {
        StringBuffer l_buffer = new StringBuffer(baseUrl);
        l_buffer.append(path);
        return l_buffer.toString();
    }

    /**
     * Like every getter here, this is a one-line delegate. Adding an endpoint means adding a
     * private path constant and one getter of this same shape.
     */
    public static String getVerificationUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _GET_VERIFICATION_URL);
    }

    public static String getGotoStepParamsURL()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _GOTO_STEP_PARAM_URL);
    }

    public static String getLoginUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _LOGIN_URL);
    }

    public static String getUploadImageUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _UPLOAD_IMAGE_URL);
    }

    public static String getSaveCurrStepInfoUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _SAVE_CURRENT_STEP_URL);
    }

    public static String getSaveStepInfoUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _SAVE_STEP_INFO_URL);
    }

    public static String getStepInfoUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _GET_STEP_INFO_URL);
    }

    public static String getGetOcrInfoUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _GET_OCR_INFO_URL);
    }

    

    public static String getHtxyUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _HTXY_URL);
    }

    public static String getCgxyUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), _CGXY_URL);
    }

    public static String getSFXXHCUrl()
    {
        return createUrlWithBaseUrl(getBaseUrl(), SFXXHC_URL);
    }
    
    /**
     * 获取UUID
     * @return
     */
    public static String getUUIDUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), UUID_URL);
    }

    /**
     * 更新证书
     * @return
     */
    public static String getUpdateCertUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), UPDATE_CERT_URL);
    }
    
    /**
     * The getters from here on use the same join. Their name casing varies, but none adds
     * parameters or a query string.
     */
    public static String getGawSfyzUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), GAWSFYZ_URL);
    }
    
    public static String getGawAndXxhcUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), GAW_XXHC_URL);
    }
    
    /**
     * 提交
     * @return
     */
    public static String getSubmitKHXXUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), SUBMIT_KHXX_Url);
    }
    
    
    /**
     * 查询客户信息
     * @return
     */
    public static String getQueryKHXXUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), QUERY_KHXX_Url);
    }
    
    /**
     * 删除数据
     * @return
     */
    public static String getRemoveDataUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), REMOVE_DATA_URL);
    }
    
    /**
     * 查询后台提示信息
     * @return
     */
    public static String getTipsUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), TIPS_Url);
    }
    
    /**
     * 
     * 重新下载证书
     */
    public static String getReloadCertUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), RELOAD_CERT_URl);
    }
    
    /**
     * 校验证书DN
     * @return
     */
    public static String getCheckDnCertUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), CHECK_DN_CERT_URL);
    }
    
    /**
     * 更新存管银行指定账号
     * @return 
     */
    public static String getRenewCgzdUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), RENEW_CGZD_URL);
    }
    
    
    /**
     * 查询资金账号
     * @return
     */
    public static String getQueryZdzhUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), QUERY_ZDZH_URL);
    }
    
    
    public static String getQueryKhqzxxUrl(){
        return createUrlWithBaseUrl(getBaseUrl(), QUERY_KHQZXX_URL);
    }
}
