/*
 * Saves, loads, checks and deletes a game icon kept as raw bytes in gameicon.dat. The file lives
 * under the same app-private usersys directory the login info uses. saveIcon writes the bytes as
 * given, and loadIcon turns them into a Bitmap with BitmapFactory.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belsanex.ganga.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameIcon {
	
	private static  String USER_INFO_DIR_NAME = "usersys";
	private static final String GAME_ICON_FILE_NAME = "gameicon.dat";

	public static void saveIcon(Context context, byte[] data) {
		LogHelper.log("GameIcon saveIcon ");
		
		String path = context.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		FileOutputStream fos = null;
		
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(path, GAME_ICON_FILE_NAME);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opened without append, so a new icon fully replaces the previous file contents.
			fos = new FileOutputStream(f, false);
			fos.write(data);
			fos.close();
		} catch (Throwable e) {
			if(fos!=null) {
				try {
					fos.close();
				} catch (Throwable ee) {
					e.printStackTrace();
					LogHelper.log("GameIcon saveIcon Throwable:" + e.getMessage());
				}
			}
			e.printStackTrace();
		}
	}
	
	public static Bitmap loadIcon(Context context) {
		LogHelper.log("GameIcon loadIcon");
		FileInputStream fis = null;
		Bitmap bitmap = null;
		String path = context.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		
		try {
			
			File f = new File(path, GAME_ICON_FILE_NAME);
			
			// When no icon has been saved, reading is skipped and the method returns null.
			if (f.exists()) {
				fis = new FileInputStream(f);
				byte[] b = new byte[(int) f.length()];
				fis.read(b);
				// decodeByteArray returns null when the bytes are not a decodable image, so
				// callers can get null even when the file exists.
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			LogHelper.log("GameIcon loadIcon Throwable:" + t.getMessage());
		} finally {
			if(fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Checks only that the file is present, not that its bytes decode into an image.
	 */
	public static boolean isIconExist(Context context) {
		boolean exist = false;
		String path = context.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		File f = new File(path, GAME_ICON_FILE_NAME);
		if (f.exists()) {
			exist = true;
		}
		return exist;
	}
	
	public static void deleteIcon(Context context) {
		LogHelper.log("GameIcon deleteIcon ");
		String path = context.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		File f = new File(path, GAME_ICON_FILE_NAME);
		if (f.exists()) {
			// The boolean result of delete is not checked; isIconExist can confirm the file is
			// gone.
			f.delete();
		}
	}

}
