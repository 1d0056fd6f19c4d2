/*
 * Holds one record as public fields on top of the JSON response base. getCurrentStepInfo derives a
 * progress step from 0 to 3 using the bank result, the two shareholder-account flags and GTKHH. It
 * also returns a four-slot label array indexed by step, and getCurrentstep caches that step in
 * currentstep.
 */
package com.account.opener.data;

import android.text.TextUtils;

public class WSKHKHBDInfo extends WSKHResponse {

	public String	BZ;
	public String	CBY1;
	public String	CBY2;
	public String	CBY3;
	public String	CGYH;																		// 绑定的银行
	public String	CGYHMM;
	public String	CGYHZDJG;
	private String	CGYHZDJGSM;
	public String	CGYHZH;
	public String	CITY;
	public String	CITYMC;
	public String	CLJGSM;
	public int		CSRQ;
	public int		CYBKT;
	public int		CYBKTFS;
	public String	CZ;
	public String	CZZD;
	public String	DATETIME;
	public String	DH;
	public int		DJFS_HKD;
	public int		DJFS_USD;
	public int		DJR;
	public String	DN;
	public String	DZ;
	public int		EDZ;
	public String	EMAIL;
	public String	FHYJ;
	public String	FRDBXM;
	public String	FRDBZJBH;
	public int		FRDBZJLB;
	public String	FRDBZJYXQ;
	public int		FRLB;
	public String	FWMM;
	public String	FWXM;
	public int		FXCSNL;
	public String	FXCSNLMC;
	public int		FXJB;
	public int		FXQHYLB;
	public String	FXQHYLBMC;
	public String	GDDJ_HB;
	public String	GDDJ_HJ;
	public String	GDDJ_SB;
	public String	GDDJ_SH;
	public String	GDDJ_SJ;
	public String	GDDJ_SZ;
	public String	GDDJ_TA;
	public String	GDDJ_TU;
	public String	GDJYQX_HB;
	public String	GDJYQX_HJ;
	public String	GDJYQX_SB;
	public String	GDJYQX_SH;
	public String	GDJYQX_SJ;
	public String	GDJYQX_SZ;
	public String	GDJYQX_TA;
	public String	GDJYQX_TU;
	public int		GDKH_HB;
	public String	GDKH_HBMC;
	public String	GDKH_HBSH;
	public int		GDKH_HJ;
	public String	GDKH_HJMC;
	public String	GDKH_HJSH;
	public int		GDKH_SB;
	public String	GDKH_SBMC;
	public String	GDKH_SBSZ;
	public int		GDKH_SH;
	public String	GDKH_SHMC;
	public String	GDKH_SHSH;
	public int		GDKH_SJ;
	public String	GDKH_SJMC;
	public String	GDKH_SJSZ;
	public int		GDKH_SZ;
	public String	GDKH_SZMC;
	public String	GDKH_SZSZ;
	public int		GDKH_TA;
	public String	GDKH_TAMC;
	public String	GDKH_TATA;
	public int		GDKH_TU;
	public String	GDKH_TUMC;
	public String	GDKH_TUTU;
	public int		GJ;
	public String	GJMC;
	public int		GPFXCSNL;
	public String	GTKHH;
	public String	GZDW;
	public String	GZDWDZ;
	public int		HBZDJY;
	public String	HFGYDM;
	public String	HFGYXM;
	public int		HFJG;
	public String	HFJGSM;
	public int		HFRQ;
	public String	HFSJ;
	public int		HFTJ;
	public String	HFTMDAC;
	public int		HFWJID;
	public int		HYDM;
	public int		HYZK;
	public String	HYZKMC;
	public int		IBY1;
	public int		IBY2;
	public int		IBY3;
	public int		ID;																			// 业务办理单据号
	public int		INSTID;
	public String	JBRDH;
	public String	JBRSJ;
	public int		JBRXB;
	public String	JBRXM;
	public String	JBRZJBH;
	public int		JBRZJLB;
	public String	JBRZJYXQ;
	public String	JG;
	public int		JGBZ;
	public String	JGBZMC;
	public String	JGGSDH;
	public String	JGJYFW;
	public int		JGLTGB;
	public String	JGZCDZ;
	public int		JGZCRQ;
	public int		JGZCZB;
	public int		JGZGB;
	public String	JTDZ;
	public String	JTDZYB;
	public String	JYMM;
	public int		JZR;
	public int		KHFS;
	public String	KHFSMC;
	public String	KHKH;
	public int		KHLY;
	public String	KHLYMC;
	public String	KHQC;
	public int		KHQZ;
	public String	KHSP;
	public String	KHXM;
	public int		KHXZR;
	public int		KHZD;
	public String	KHZP;
	public int		MZDM;
	public String	MZDMMC;
	public String	PROVINCE;
	public String	PROVINCEMC;
	public String	QDBM;
	public int		QYXZ;
	public String	SEC;
	public String	SECMC;
	public int		SFTB;
	public int		SFWLFW;
	public int		SHGY;
	public int		SHZDJY;
	public int		SHZT;
	public String	SJ;
	public String	SQJJZH;
	public String	SQJJZHMC;
	public int		SQRQ;
	public String	SQSJ;
	public int		STEP;
	public String	SWDJZ;
	public String	SWDJZFZJG;
	public int		SWDJZNJRQ;
	public int		SWDJZYXQ;
	public String	TBSM;
	public String	TMDAC;
	public int		WJID;
	public String	WLFWMM;
	public String	WTFS;
	public int		XB;
	public String	XBMC;
	public int		XL;
	public String	XLMC;
	public int		XQFXDJ;
	public String	XQFXDJMC;
	public String	YHDM_HKD;
	public String	YHDM_USD;
	public String	YHMM_HKD;
	public String	YHMM_USD;
	public String	YHZH_HKD;
	public String	YHZH_USD;
	public String	YWMC;
	public String	YXRY;
	public int		YYB;
	public String	YYBMC;
	public int		YYZZNJRQ;
	public String	YZBM;
	public String	ZJBH;
	public String	ZJDZ;
	public String	ZJDZYB;
	public String	ZJFZJG;
	public int		ZJLB;
	public String	ZJLBMC;
	public String	ZJMM;
	public String	ZJYXQ;
	public int		ZJYZLY;
	public String	ZJYZLYMC;
	public String	ZJZP;																		// 证件正反面照片key
	public int		ZYDM;
	public String	ZYDMMC;
	public String	ZZJGDM;
	public String	ZZJGDMFZJG;
	public int		ZZJGDMNJRQ;
	public int		ZZJGDMYXQ;
	/**
	 * -1 means the step has not been computed yet, or no rule matched.
	 */
	private int		currentstep	= -1;

	public WSKHKHBDInfo(String bdinfo) {
		super(bdinfo);
	}

	public String getGTKHH() {
		return GTKHH;
	}

	public int getGDKH_SH() {
		return GDKH_SH;
	}

	public int getGDKH_SZ() {
		return GDKH_SZ;
	}

	public String getCGYHZDJG() {
		return CGYHZDJG;
	}

	public String[] getCurrentStepInfo() {
		// One slot per step; slot 3 is always filled and, of the others, at most the slot of the
		// chosen step.
		String[] info = new String[4];
		info[3] = "完成";
		// Any bank result, even an empty string, decides between steps 2 and 3, and the account
		// and GTKHH fields are not checked.
		if(CGYHZDJG!=null) {
			// A bank result that is not a number, including the empty string, counts as a value
			// other than 2.
			int cgzt;
			try {
				cgzt = Integer.valueOf(CGYHZDJG);
			} catch (NumberFormatException e) {
				cgzt = -1;
			}
			// Example: "2" gives step 3; "1" or "abc" (which parses to -1) gives step 2. Both fill
			// slot 2 with CGYHZDJGSM.
			if(cgzt==2){
				currentstep = 3;
			} else {
				currentstep = 2;
			}
			info[2] = CGYHZDJGSM;
		} else {
			// Without a bank result, a non-zero GDKH_SH or GDKH_SZ alone gives step 1.
			if(GDKH_SH==0&&GDKH_SZ==0){	
				// If both flags are 0 and GTKHH is empty, no rule matches and currentstep keeps
				// its old value, -1 on a new object.
				if(!TextUtils.isEmpty(GTKHH)){
					currentstep = 0;
					info[0] = "示例券商客户号";
				}
			} else {
				//开通股东账号
				currentstep = 1;
				info[1] = "股东账户";
			}
		}
		return info;
	}

	public int getCurrentstep() {
		// Computes only while the value is -1. A step already found is returned as-is even if the
		// fields change later, unless getCurrentStepInfo is called again; a record that matches no
		// rule is recomputed on each call and gives -1.
		if(currentstep==-1){
			getCurrentStepInfo();
		}
		return currentstep;
	}	
}
