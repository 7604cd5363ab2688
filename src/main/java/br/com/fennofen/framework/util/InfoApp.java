/*
 * Reads the installed package's version through the PackageManager, using the application context
 * from MyBaseApplication.
 */
package br.com.fennofen.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * Versão instalada do aplicativo.
 */
public class InfoApp {

	public static int getVersionCode() {
		PackageInfo info = pacote();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = pacote();
		return info == null ? "" : info.versionName;
	}

	/**
	 * When the lookup fails, this returns null, and the getters fall back to 0 or an empty name.
	 */
	private static PackageInfo pacote() {
		Context context = MyBaseApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
