/*
 * Reads an APK's label and icon, and prepares icon bitmaps. The two getPackageNameAndIcon variants
 * load the platform package parser by name through BeanHelper and parse the file at strPath. They
 * then build a separate Resources over an AssetManager pointed at the same file to resolve the
 * label and icon ids, differing only in the parser constructor and parsePackage signature used.
 * Each returns label then icon in a two-element array, or null if any step throws.
 */
package com.belsanex.ganga.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class BitmapUtils
{
	/**
	 * Builds the parser with a String constructor and calls the four-argument parsePackage with
	 * flags 0; if the running platform lacks either, the exception is caught and null is returned.
	 */
	public static Object[] getPackageNameAndIcon(Context ctx, String strPath, Object iconImage)
	{
		Object[] apkInfo = null;
		try
		{
			apkInfo = new Object[2];
			Class<?> clsPkgParser = Class.forName("android.content.pm.PackageParser");
			Class<?> clsAssetManager = Class.forName("android.content.res.AssetManager");
			Object objPkgParser = BeanHelper.newInstance(clsPkgParser, new Object[] { strPath });
			DisplayMetrics metricsDisplay = new DisplayMetrics();
			metricsDisplay.setToDefaults();
			Object objPkg = BeanHelper.invoke(objPkgParser, "parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class},
					new Object[] { new File(strPath), strPath, metricsDisplay, 0 });
			// labelRes and icon in this ApplicationInfo are resource ids inside the APK, not
			// inside this app.
			ApplicationInfo appInfo = (ApplicationInfo) BeanHelper.getField(objPkg, "applicationInfo");
			
			// Adding the APK path to a fresh AssetManager and wrapping it with this context's
			// metrics and configuration makes ids from appInfo resolve against the APK.
			Object objAssetManager = BeanHelper.newInstance(clsAssetManager, new Object[] {});
			Resources res = ctx.getResources();
			BeanHelper.invoke(objAssetManager, "addAssetPath", new Object[]{strPath});
			// Types come from runtime classes here, so this needs a public Resources constructor
			// with exactly these three parameter types.
			Resources newResource = (Resources) BeanHelper.newInstance(Resources.class, new Object[] {objAssetManager, res.getDisplayMetrics(), res.getConfiguration()});
			
			// A zero labelRes means the APK declares no label resource, giving an empty label.
			if(appInfo.labelRes != 0)
				apkInfo[0] = newResource.getText(appInfo.labelRes).toString();
			else
				apkInfo[0] = "";
			// A caller-supplied icon is used as is; otherwise the APK icon is read, and apkInfo[1]
			// stays null when the APK declares none.
			if (iconImage == null) {
				if (appInfo.icon != 0)
		         {
					Drawable d = newResource.getDrawable(appInfo.icon);
					if(d instanceof BitmapDrawable)
						apkInfo[1] = ((BitmapDrawable) d).getBitmap();
					else
						apkInfo[1] = BitmapFactory.decodeResource(newResource, appInfo.icon);
		         }
			}
			else
				apkInfo[1] = iconImage;
		}	
		catch(Exception e)
		{
			AndroidUtils.log(e);
			apkInfo = null;
		}
		return apkInfo;
	}

	public static Bitmap getBitmap(Object icon) {
		Bitmap ret = null;
		
		if(icon instanceof File) {
			// Accepts a File, a path String or a Bitmap; any other non-null type throws
			// ClassCastException, and null yields null.
			ret = BitmapFactory.decodeFile(((File)icon).getAbsolutePath());
		} else if(icon instanceof String) {
			ret = BitmapFactory.decodeFile((String)icon);
		} else {
			ret = (Bitmap) icon;
		}
		
		// need adjust bitmap icon: the longer side becomes 128
		if(ret != null && (ret.getWidth() > 128 || ret.getHeight() > 128)) {
			int side = Math.max(ret.getWidth(), ret.getHeight());
			// Example: 512x256 gives side 512 and a 128x64 result; multiplying before dividing
			// limits integer truncation.
			ret = Bitmap.createScaledBitmap(ret, ret.getWidth() * 128 / side, ret.getHeight() * 128 / side, true);
		}
		
		return ret;
	}
	
	/**
	 * Scans every installed package, matching the name case-insensitively, and returns null when
	 * none matches.
	 */
	public static Bitmap getBitmapByPackageName(String packagename){
		PackageManager pm = AndroidUtils.getApplicationContext().getPackageManager();
		List<PackageInfo> pkgs = pm.getInstalledPackages(0);
		Bitmap bitmap = null;
		for(int i = 0; i < pkgs.size(); i++){
			PackageInfo packageInfo = pkgs.get(i);
			if(packageInfo.packageName.equalsIgnoreCase(packagename)){
				Drawable d = packageInfo.applicationInfo.loadIcon(pm);
				if (d instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) d).getBitmap();
				} else {
					// An adaptive or vector icon is drawn into a bitmap of its own size.
					bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					// Bounds must cover the canvas before draw, since a drawable with empty bounds
					// draws nothing.
					d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					d.draw(canvas);
				}
				break;
			}
		}
		return bitmap;
	}
	
	public static Object[] getPackageNameAndIconEx(Context ctx, String strPath, Object iconImage)
	{
		Object[] apkInfo = null;
		try
		{
			apkInfo = new Object[2];
			Class<?> clsPkgParser = Class.forName("android.content.pm.PackageParser");
			Class<?> clsAssetManager = Class.forName("android.content.res.AssetManager");
			// A null arguments array makes generateTypes return an empty array, so the parser's
			// no-argument constructor is used, paired with the two-argument parsePackage(file,
			// flags).
			Object objPkgParser = BeanHelper.newInstance(clsPkgParser, null);
			DisplayMetrics metricsDisplay = new DisplayMetrics();
			metricsDisplay.setToDefaults();
			Object objPkg = BeanHelper.invoke(objPkgParser, "parsePackage", new Class[]{File.class, int.class},
					new Object[] { new File(strPath), 0 });
			ApplicationInfo appInfo = (ApplicationInfo) BeanHelper.getField(objPkg, "applicationInfo");
			
			Object objAssetManager = BeanHelper.newInstance(clsAssetManager, new Object[] {});
			Resources res = ctx.getResources();
			BeanHelper.invoke(objAssetManager, "addAssetPath", new Object[]{strPath});
			Resources newResource = (Resources) BeanHelper.newInstance(Resources.class, new Object[] {objAssetManager, res.getDisplayMetrics(), res.getConfiguration()});

			if(appInfo.labelRes != 0)
				apkInfo[0] = newResource.getText(appInfo.labelRes).toString();
			else
				apkInfo[0] = "";
			
			if (iconImage == null) {
				if (appInfo.icon != 0)
		         {
					Drawable d = newResource.getDrawable(appInfo.icon);
					if(d instanceof BitmapDrawable)
						apkInfo[1] = ((BitmapDrawable) d).getBitmap();
					else
						apkInfo[1] = BitmapFactory.decodeResource(newResource, appInfo.icon);
		         }
			}
			else
				apkInfo[1] = iconImage;
		}	
		catch(Exception e)
		{
			AndroidUtils.log(e);
			apkInfo = null;
		}
		return apkInfo;
	}

	/**
	 * Fills only the icon slot, from the platform info-details drawable; the label slot stays
	 * null, unlike the empty string the parsers store when there is no label.
	 */
	public static Object[] getDefaultIcon(Context context) {
		Object[] apkInfo = new Object[2];
		apkInfo[1] = BitmapFactory.decodeStream(context.getResources().openRawResource(android.R.drawable.ic_menu_info_details));
		
		return apkInfo;
	}
}
