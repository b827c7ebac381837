/*
 * Works out which storage volume the app writes under and builds its Fudemame directory paths from
 * it, alongside small bitmap and file helpers. getStorageRoot combines mount entries from
 * vold.fstab with a substring check against /proc/mounts. The directory getters call it afresh
 * each time, so both files are reread on every path lookup.
 */
package jp.co.norlarel.mamedroid.fudemameapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import jp.co.norlarel.collection.Offset;
import jp.co.norlarel.collection.Point2;

public class StorageUtils {
	public enum PrinterId {
		ID_Printer_EMPTY			,
		ID_Printer_CANON_1			,
		ID_Printer_EPSON_1			,
	}
	
	public final static Offset defaultSize=new Offset(640, 948);
	public final static Point2 hiddenPosition= new Point2(-5000, -5000); 
	// ストレージのパスのリストを返す
	public static ArrayList<String> getStoragePaths() {
		ArrayList<String> exitsDirs	= new ArrayList<>();
		try (Scanner mountScan	= new Scanner(new FileInputStream("/system/etc/vold.fstab"))) {
			String readData;
			while(mountScan.hasNextLine()) {
				readData	= mountScan.nextLine();
				// For a line such as "dev_mount sdcard /mnt/sdcard auto", the third
				// space-separated token, /mnt/sdcard, is kept; tabs become spaces first and
				// repeats are dropped.
				if(readData.startsWith("dev_mount") || readData.startsWith("fuse_mount")) {
					readData = readData.replaceAll("\t", " ");
					readData	= readData.split(" ")[2];
					if(!exitsDirs.contains(readData)) {
						exitsDirs.add(readData);
					}
				}
			}
		} catch (FileNotFoundException ignored) {
		}
		return exitsDirs;
	}

	public static boolean isMounted(String searchPath){
		Scanner scanner = null;
		boolean isMounted = false;
		try {
			File procMounts = new File("/proc/mounts");
			scanner = new Scanner(new FileInputStream(procMounts));
			while(scanner.hasNextLine()){
				String line = scanner.nextLine();
				// This is a plain substring match, so any /proc/mounts line containing the path,
				// even inside a longer path, counts as mounted.
				if(line.contains(searchPath)){
					isMounted = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
		} finally{
			if(scanner != null)
				scanner.close();
		}
		return isMounted;
	}
	
	//(ルート)/Fudemame/FUDEMAME2015/を返す
	public static String getLegacyAppDir(Context context) {
		return getFudemameDir(context) + "FUDEMAME2015/";
	}

	//(ルート)/Fudemame/MameAddress/を返す
	public static String getMameAddressDir(Context context) {
		return getFudemameDir(context) + "MameAddress/";
	}
	//(ルート)の文字列を返す
	public static String getStorageRoot(Context context) {
		ArrayList<String> storagePaths = getStoragePaths();
		// The primary external storage is removed so that the loop below considers only secondary
		// volumes.
		storagePaths.remove(Environment.getExternalStorageDirectory().getPath());
		
		for(int i = 0; i < storagePaths.size(); i++){
			if(!isMounted(storagePaths.get(i))){
				// Stepping i back rechecks the element that shifted into the removed slot.
				storagePaths.remove(i--);
			}
		}
		
		if(storagePaths.isEmpty()){
			File external = Environment.getExternalStorageDirectory();
			// With no secondary volume left, a primary storage reporting zero free space falls
			// back to the parent of the app's files directory; every result ends with a slash.
			if(external.getFreeSpace() == 0){
				return context.getFilesDir().getParent() + "/";
			} else {
				return external.getPath() + "/";	
			}
		} else {
			return storagePaths.get(0) + "/";
		}
	}
	//(ルート)/Fudemame/
	public static String getFudemameDir(Context context) {
		return getStorageRoot(context)+"Fudemame/" ;
	}
	
	/**
	 * A name that matches a drawable resource loads from resources; otherwise the original string is
	 * decoded as a file path, with its extension.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		// "icon.png" becomes "icon" for the drawable lookup, and an id of 0 means no such resource
		// exists.
		String strippedPath = stripExtension(context,path);
		int id = context.getResources().getIdentifier(strippedPath, "drawable", context.getPackageName());
		if(id != 0) {
			//ドローアブルのロード
			return BitmapFactory.decodeResource(context.getResources(), id);
		} else {
			//ドローアブルファイルパスのロード
			return	BitmapFactory.decodeFile(path) ;
		}
	}
	public static boolean deleteFile(String delPath) {
		File delFile = new File(delPath);
		if(delFile.exists()) {
			delFile.delete();
			return true;
		}
		// True is returned whether or not the file existed or the deletion succeeded.
		return true;
	}
	public static boolean deleteUndoFile(Context context) {
		String delPath = context.getFilesDir().getParent() ;
		delPath += "/Undo/undo_file" ;
		return deleteFile(delPath);
	}
	//拡張子カット
	public static String stripExtension(Context context, final String str) {
		// The last dot anywhere in the string is used, so a dot in a directory name before an
		// extensionless file name cuts there; a string with no dot is kept whole.
		int pos = str.lastIndexOf(".");
		if (pos < 0) {
			pos = str.length(); 
		}
		return str.substring(0, pos) ;
	}
}
