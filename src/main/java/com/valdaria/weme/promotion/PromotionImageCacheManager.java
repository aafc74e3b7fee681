/*
 * Keeps a disk cache of promotion images under the app cache directory, one PNG file per promotion
 * id and image URL. getImageBitmap returns a cached file when its decoded name matches. Otherwise
 * it downloads the URL and writes the bitmap back on a pool thread, so the caller gets the
 * download result without waiting for the write. File names are the URL-encoded form of the id, an
 * underscore and the URL, and intialize parses the id back out of them to delete files for
 * promotions that are no longer exposed. The shared file helpers log and swallow their own
 * exceptions.
 */
package com.valdaria.weme.promotion;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PromotionImageCacheManager {
	
	private static final String TAG              = "PromotionImageCacheManager";
	private static final String DOMAIN           = "PROMOTION CACHE";
	private static final String CACHE_DIR        = "weme_promotion";
	/**
	 * Separates the promotion id from the image URL in a cache name; URLEncoder leaves an
	 * underscore unchanged, so it survives into the stored file name and intialize can split on
	 * it.
	 */
	private static final String DELIMETER        = "_";
	
	private PromotionImageCacheManager() { }
	
	/**
	 * WmPromotion.loadPromotion calls this with the freshly parsed promotion. Only ids from the
	 * banner, popup and station expose lists keep their files, not ids from actions or completed
	 * entries. Example: exposes with ids 7 and 12 keep "7_..." and "12_..." files, and a "3_..."
	 * file is deleted.
	 */
	static void intialize(final Context context, final WmPromotion promotion) {
		List<String> promotionIds = new ArrayList<String>();
		for (WmPromotionExpose expose : promotion.getBannerExposeList()) {
			promotionIds.add(Long.toString(expose.getPromotionId()));
		}
		for (WmPromotionExpose expose : promotion.getPopupExposeList()) {
			promotionIds.add(Long.toString(expose.getPromotionId()));
		}
		for (WmPromotionExpose expose : promotion.getStationExposeList()) {
			promotionIds.add(Long.toString(expose.getPromotionId()));
		}
		WmLog.d(TAG, "intialize: " + promotionIds);

		List<File> files = loadCacheFileList(context);
		for (File file : files) {
			String fileName;
			try {
				// Java guarantees UTF-8 support, so falling back to the raw name is only a guard.
				fileName = URLDecoder.decode(file.getName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				WmLog.e(TAG, e.toString(), e);
				fileName = file.getName();
			}
			String promotionId = fileName.substring(0, fileName.indexOf(DELIMETER));
			WmLog.d(TAG, "intialize: check expire: " + fileName + " : " + promotionId);
			
			if (promotionIds.contains(promotionId)) {
				WmLog.d(TAG, "intialize: cache file is valid: " + file);
				continue;
			}
			
			WmLog.d(TAG, "intialize: cache file is expired: " + file);
			deleteCacheFile(file);
		}
	}

	public static ResponseData getImageBitmap(final Context context, final long promotionId, String imageUrl) {
		final String imageFileName = promotionId + DELIMETER + imageUrl;
		WmLog.d(TAG, "getImageBitmap: " + imageFileName);
		final List<File> files = loadCacheFileList(context);
		try {
			for (File file : files) {
				String fileName;
				try {
					fileName = URLDecoder.decode(file.getName(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					WmLog.e(TAG, e.toString(), e);
					fileName = file.getName();
				}
				// Names are compared after decoding, case included, as URLs are.
				if (fileName.equals(imageFileName)) {
					WmLog.d(TAG, "getImageBitmap: cache file is exist: " + file);
					FileInputStream cachedStream = new FileInputStream(file);
					Bitmap bitmap;
					try {
						bitmap = BitmapUtil.convertStreamToBitmap(cachedStream);
					} finally {
						cachedStream.close();
					}
					if (bitmap != null) {
						WmLog.d(TAG, "getImageBitmap: cache file load: " + file);
						return new ResponseData(WmError.getSuccessResult(DOMAIN), bitmap);
					}
					// Names are unique within the directory, so no later file can match; the
					// download below saves under the same name and overwrites this file.
					break;
				} 
			}
		} catch (Exception e) {
			WmLog.w(TAG, e.toString(), e);
		}

		WmLog.d(TAG, "getImageBitmap: downloadImage: " + imageUrl);
		// Success or failure, this result is returned to the caller as is.
		final ResponseData responseData = HttpManager.requestGET(context, imageUrl, null, HttpManager.HttpResponseType.BITMAP).toResponseData(DOMAIN);
		if (responseData.getResult().isSuccess() && responseData.getResponse() != null) {
			// The write runs on a pool thread, so a second call for the same image before it
			// finishes finds no file yet and downloads again.
			ThreadPoolManager.run(new Runnable() {
				
				@Override
				public void run() {
					saveCacheFile(context, imageFileName, (Bitmap)responseData.getResponse());
				}
			});
		}
		return responseData;
	}
	
	/**
	 * Returns an empty list when the directory does not exist yet or listing throws; the order is
	 * whatever File.listFiles gives, which is unspecified.
	 */
	static List<File> loadCacheFileList(final Context context) {
		List<File> files = new ArrayList<File>();
		try {
			File cacheDir = context.getCacheDir();
			File dir = new File(cacheDir, CACHE_DIR);
			if (dir.exists()) {
				for (File file : dir.listFiles()) {
					files.add(file);
				}
			}
		} catch (Exception e) {
			WmLog.w(TAG, "loadCacheFileList: " + e.toString(), e);
		}
		WmLog.d(TAG, "loadCacheFileList: " + files);
		return files;
	}
	
	static void saveCacheFile(final Context context, final String fileName, final Bitmap bitmap) {
		WmLog.d(TAG, "saveCacheFile: " + fileName);
		try {
			File cacheDir = context.getCacheDir();
			File dir = new File(cacheDir, CACHE_DIR);
			if (!dir.exists()){
				// If the directory cannot be made, nothing is saved and the image is simply
				// downloaded again next time.
				if (!dir.mkdir()) {
					WmLog.w(TAG, "Making Promotion Cache Dir is failed");
					return;
				}
			}
			
			// Encoding turns the URL's slashes and colons into percent escapes, so the whole key
			// fits in one file name; readers decode names before comparing.
			String enc = URLEncoder.encode(fileName, "UTF-8");
			File saveFile = new File(dir, enc);
			
			WmLog.d(TAG, "saveCacheFile2: " + saveFile);
			// A file with the same name is overwritten.
			FileOutputStream outputStream = new FileOutputStream(saveFile);
			try {
				// PNG is lossless, so Android ignores the quality value here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			WmLog.w(TAG, "saveCacheFile: " + e.toString(), e);
		}
	}
	
	static void deleteCacheFile(final File file) {
		try {
			// File.delete reports failure by returning false, not by throwing; the result is only
			// logged, so an undeletable file stays and is checked again at the next intialize.
			boolean result = file.delete();
			WmLog.d(TAG, "deleteCacheFile: " + file + " : " + result);
		} catch (Exception e) {
			WmLog.w(TAG, "deleteCacheFile: " + e.toString(), e);
		}
	}
}
