/*
 * Keeps one process-wide store of account-opening state: branch, ID type and number, phone number,
 * account type, the cached response of each step and a few video-witness values. Callers reach it
 * through instance(), store each response after its step and read it back later. clearData resets
 * the per-step results. pushToLocalData and pullLocalData copy the state to and from an Android
 * Bundle, so every key written by one must match the key read by the other.
 */
package com.account.opener.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 开户数据
 */
public class WSKHData {
	// 营业部编号
	protected String yybId = "";
	// 证件号
	protected String zjbh = "";
	// 证件类别
	protected String zjlb = "";
	// 手机号
	protected String _phone_num = "";
	// 验证码的缓存
	protected WSKHVerificationCode _verif_code = null;
	// 登录结果
	protected WSKHLoginResult _login_result = null;
	// 风险测评参数缓存
	protected WSKHYXCJParams _yxcj_params = null;
	// 风险测评结果缓存
	protected WSKHYXCJData _yxcj_data = null;
	// 协议内容缓存
	private WSKHHTXYSets _htxy_sets;
	// 风险测评提交结果缓存
	private WSKHYXCJDataContent _yxcj_content_data = null;
	// 采集用户基本资料结果缓存
	private WSKHResponse _user_jbzl = null;
	//UUID对象缓存
	private WSKHResponse _uuid_obj = null;
	//视频见证参数
	private WSKHResponse _spjz_param = null;
	//是否已经获取视频服务器列表
	private boolean _is_have_video_server_list = false;
	/**
	 * clearData resets JZR and KHSP to empty strings, not null, but pullLocalData assigns them
	 * straight from the Bundle, so they become null when those keys are absent.
	 */
	private String JZR;
	private String KHSP;
	/**
	 * pushToLocalData does not write this, so it is lost across a save and restore through the
	 * Bundle.
	 */
	private HashMap<String, Object> SPJZResult;
	// 开户类型
	private int KHLX;
	//证书下载结果缓存
	private WSKHDownloadCert _download_cert;
    private WSKHQueryCertStatus _cert_status;

	/**
	 * The instance is held statically, so its state lasts across callers until clearData resets
	 * it.
	 */
	private static WSKHData instance;

	/**
	 * The constructor is private, so instance() is the only way to get the object.
	 */
	private WSKHData() {

	}

	/**
	 * 设置营业部编号
	 */
	public void setYYBID(String yybID) {
		yybId = yybID;
	}

	/**
	 * 获取营业部编号
	 */
	public String getYYBID() {
		return yybId;
	}

	/**
	 * 设置证件编号
	 */
	public void setZJBH(String zjbh) {
		this.zjbh = zjbh;
	}

	/**
	 * 获取证件编号
	 */
	public String getZJBH() {
		return zjbh;
	}

	/**
	 * 设置证件类别
	 */
	public void setZJLB(String zjlb) {
		this.zjlb = zjlb;
	}

	/**
	 * 获取证件类别
	 */
	public String getZJLB() {
		return zjlb;
	}

	/**
	 * 设置用户基本资料采集结果
	 */
	public void setUserJbzl(WSKHResponse _obj) {
		_user_jbzl = _obj;
	}

	/**
	 * 获取用户基本资料采集结果
	 */
	public WSKHResponse getUserJbzl() {
		return _user_jbzl;
	}

	public WSKHResponse getUUID (){
		return _uuid_obj;
	}
	
	public void setUUIDObj(WSKHResponse obj){
		_uuid_obj = obj;
	}
	
	public void setSPJZParam(WSKHResponse obj){
		_spjz_param = obj;
	}

	public WSKHResponse getSPJZaram (){
		return _spjz_param;
	}
	/**
	 * 获取手机号码
	 */
	public String getPhoneNum() {
		return _phone_num;
	}

	/**
	 * 设置手机号码
	 */
	public void setPhoneNum(String str) {
		_phone_num = str;
	}

	/**
	 * 获取验证码验证结果
	 */
	public WSKHVerificationCode getVerifCode() {
		return _verif_code;
	}

	/**
	 * 设置验证码验证结果
	 */
	public void setVerifCode(WSKHVerificationCode _verifCode) {
		this._verif_code = _verifCode;
	}

	/**
	 * 获取登录结果
	 */
	public WSKHLoginResult getLoginResult() {
		return _login_result;
	}

	/**
	 * 设置登录结果
	 */
	public void setLoginResult(WSKHLoginResult loginResult) {
		this._login_result = loginResult;
	}

	/**
	 * 获取风险测评参数
	 */
	public WSKHYXCJParams getYXCJParams() {
		return _yxcj_params;
	}

	/**
	 * 设置风险测评参数
	 */
	public void setYXCJParams(WSKHYXCJParams params) {
		this._yxcj_params = params;
	}

	/**
	 * 获取风险测评结果
	 */
	public WSKHYXCJData getYXCJData() {
		return _yxcj_data;
	}

	/**
	 * 设置风险测评结果
	 */
	public void setYXCJData(WSKHYXCJData data) {
		this._yxcj_data = data;
	}

	/**
	 * 获取开户协议内容
	 */
	public WSKHHTXYSets getHTXYSets() {
		return _htxy_sets;
	}

	/**
	 * 设置开户协议内容
	 */
	public void setHTXYSets(WSKHHTXYSets sets) {
		this._htxy_sets = sets;
	}

	/**
	 * 获取风险测评最后一页的数据
	 */
	public WSKHYXCJDataContent getYXCJContentData() {
		return _yxcj_content_data;
	}

	/**
	 * 设置风险测评最后一页的数据
	 */
	public WSKHYXCJDataContent setYXCJContentData(WSKHYXCJDataContent data) {
		_yxcj_content_data = data;
		// Returns the same object it stored.
		return data;
	}

	public static WSKHData instance() {
		// The object is created on the first call, and every later call returns that same object.
		if (instance == null) {
			instance = new WSKHData();
		}
		return instance;
	}

	public String getKHSP() {
		return KHSP;
	}

	public void setKHSP(String kHSP) {
		KHSP = kHSP;
	}

	public String getJZR() {
		return JZR;
	}

	public void setJZR(String JZR) {
		this.JZR = JZR;
	}

	public void setSPJZResult(HashMap<String, Object> sPJZResult) {
		SPJZResult = sPJZResult;
	}

	public HashMap<String, Object> getSPJZResult() {
		return SPJZResult;
	}

	/**
	 * 设置开户类型
	 */
	public void setKHLX(int kHLX) {
		KHLX = kHLX;
	}

	/**
	 * 获取开户类型
	 */
	public int getKHLX() {
		return KHLX;
	}
	
	public void setDownloadCert(WSKHDownloadCert download_obj){
		_download_cert = download_obj;
	}
	
	public WSKHDownloadCert getDownloadCert(){
		return _download_cert;
	}
	
	public void setCertStatus(WSKHQueryCertStatus status){
        _cert_status = status;
    }
    
    public WSKHQueryCertStatus getCertStatus(){
        return _cert_status;
    }
	/**
	 * 视频见证是否已经获取过服务器列表
	 * */
	public boolean isHaveVideoServerList(){
		return _is_have_video_server_list;
	}
	
	/**
	 * clearData and the Bundle methods do not touch this flag; it changes only through this
	 * setter.
	 */
	public void setVideoServerList(boolean isHaveVideoServerList){
		_is_have_video_server_list = isHaveVideoServerList;
	}
	/**
	 * 清除数据（营业部、证件、手机号和验证码保留）
	 */
	public void clearData() {

		// Only step results and video-witness values are reset; branch, ID fields, phone,
		// verification code, KHLX and the video-server-list flag keep their values.
		_login_result = null;

		_yxcj_params = null;

		_yxcj_data = null;

		_htxy_sets = null;

		_yxcj_content_data = null;

		_user_jbzl = null;
		
		_uuid_obj = null;
		
		_spjz_param = null;
		
		_download_cert = null;
		
		KHSP = "";
				
		JZR = "";
		
		SPJZResult = null;
		
		_cert_status = null;
	}

	/**
	 * 保存数据到本地数据
	 */
	public void pushToLocalData(Bundle localData) {
		// A null Bundle makes this do nothing. Branch, ID fields, verification code, SPJZResult
		// and the video-server-list flag are not written.
		if (localData != null) {
			localData.putString("_phone_num", _phone_num);
			localData.putInt("KHLX", KHLX);
			// A null response is saved as an empty string, which pullLocalData treats as nothing
			// to restore.
			localData.putString("_login_result",
					_login_result == null ? "" : _login_result.toString());
			localData.putString("_yxcj_params",
					_yxcj_params == null ? "" : _yxcj_params.toString());
			localData.putString("_yxcj_data",
					_yxcj_data == null ? "" : _yxcj_data.toString());
			localData.putString("_htxy_sets",
					_htxy_sets == null ? "" : _htxy_sets.toString());
			localData.putString("_yxcj_content_data",
					_yxcj_content_data == null ? ""
							: _yxcj_content_data.toString());
			localData.putString("_user_jbzl",
					_user_jbzl == null ? "" : _user_jbzl.toString());
			localData.putString("_uuid_obj",
					_uuid_obj == null ? "" : _uuid_obj.toString());
			localData.putString("_spjz_param",
					_spjz_param == null ? "" : _spjz_param.toString());
			localData.putString("_download_cert",
					_download_cert == null ? "" : _download_cert.toString());
			localData.putString("_cert_status",
                    _cert_status == null ? "" : _cert_status.toString());
			// toString on a String returns the same string, so KHSP and JZR are stored as they
			// are, or as an empty string when null.
			localData.putString("KHSP", KHSP == null?"":KHSP.toString());
			localData.putString("JZR", JZR == null?"":JZR.toString());
		}
	}

	/**
	 * 获取本地数据
	 */
	public void pullLocalData(Bundle localData) {
		if (localData != null) {
			// Bundle.getString gives null and getInt gives 0 for absent keys, so a Bundle without
			// these entries sets the phone to null and KHLX to 0.
			_phone_num = localData.getString("_phone_num");
			KHLX = localData.getInt("KHLX");
			String str = localData.getString("_login_result");
			// An empty or missing string leaves the current object in place rather than clearing
			// it. Otherwise the object is rebuilt from its saved toString text through its string
			// constructor, followed by fillResponseData.
			if (!TextUtils.isEmpty(str)) {
				_login_result = new WSKHLoginResult(str);
				WSKHResponseProxy.fillResponseData(str, _login_result);
			}

			str = localData.getString("_yxcj_params");
			if (!TextUtils.isEmpty(str)) {
				_yxcj_params = new WSKHYXCJParams(str);
				WSKHResponseProxy.fillResponseData(str, _yxcj_params);
			}

			str = localData.getString("_yxcj_data");
			if (!TextUtils.isEmpty(str)) {
				_yxcj_data = new WSKHYXCJData(str);
				WSKHResponseProxy.fillResponseData(str, _yxcj_data);
			}

			str = localData.getString("_htxy_sets");
			if (!TextUtils.isEmpty(str)) {
				_htxy_sets = new WSKHHTXYSets(str);
				WSKHResponseProxy.fillResponseData(str, _htxy_sets);
			}

			str = localData.getString("_yxcj_content_data");
			if (!TextUtils.isEmpty(str)) {
				_yxcj_content_data = new WSKHYXCJDataContent(str);
				WSKHResponseProxy.fillResponseData(str, _yxcj_content_data);
			}
			str = localData.getString("_user_jbzl");
			if (!TextUtils.isEmpty(str)) {
				// This is rebuilt as a plain WSKHResponse even if setUserJbzl stored a subclass;
				// the UUID and video-witness parameter objects below behave the same way.
				_user_jbzl = new WSKHResponse(str);
				WSKHResponseProxy.fillResponseData(str, _user_jbzl);
			}
			
			str = localData.getString("_uuid_obj");
			if (!TextUtils.isEmpty(str)) {
				_uuid_obj = new WSKHResponse(str);
				WSKHResponseProxy.fillResponseData(str, _uuid_obj);
			}
			
			str = localData.getString("_spjz_param");
			if (!TextUtils.isEmpty(str)) {
				_spjz_param = new WSKHResponse(str);
				WSKHResponseProxy.fillResponseData(str, _spjz_param);
			}
			
			str = localData.getString("_download_cert");
			if (!TextUtils.isEmpty(str)) {
				_download_cert = new WSKHDownloadCert(str);
				WSKHResponseProxy.fillResponseData(str, _download_cert);
			}
			
			str = localData.getString("_cert_status");
			if (!TextUtils.isEmpty(str)) {
				_cert_status = new WSKHQueryCertStatus(str);
				WSKHResponseProxy.fillResponseData(str, _cert_status);
			}
			
			KHSP = localData.getString("KHSP");
			JZR = localData.getString("JZR");
		}

	}
}
