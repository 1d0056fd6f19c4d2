/*
 * Reads the package name and version code of an APK file once, then compares them with a given
 * package name and with the installed app.
 */
package cn.branovel.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * 比较安装包与已安装应用
 */
public class PackageComparer {
	private PackageInfo mArchiveInfo = null;

	public PackageComparer(Context context, File apk) {
		// Null when the archive cannot be parsed; both checks then return false.
		mArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
	}

	/**
	 * 安装包是否为该包名的应用（无法解析的安装包返回false）
	 */
	public boolean isTheSameApp(String packageName) {
		return mArchiveInfo != null && mArchiveInfo.packageName.equals(packageName);
	}

	/**
	 * 安装包版本号是否高于已安装的版本（未安装时视为更新）
	 */
	public boolean isVersionNewerThan(Context context, String packageName) {
		if (mArchiveInfo == null) {
			return false;
		}
		try {
			PackageInfo installed = context.getPackageManager().getPackageInfo(packageName, 0);
			// Compares integer version codes only.
			return mArchiveInfo.versionCode > installed.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
}
