/*
 * Loads bitmaps by checking an in-memory soft-reference cache, then a local file, and only then
 * downloading on a background thread. loadBitmap returns a bitmap at once when the cache or the
 * local file has one. Otherwise it returns null and later passes the downloaded result to an
 * ImageCallback through a Handler on the calling thread. Downloads are written to a file first and
 * then decoded from that file by getLocalImage, so the local file also serves as a disk cache. The
 * static helpers can be called directly to open a stream, decode a remote bitmap or save a remote
 * file.
 */
package com.fentato.xncity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	private static String  TAG = "AsyncImageLoader";
	
	// SoftReference是软引用，是为了更好的为了系统回收变量 
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public AsyncImageLoader(Context target) {
	}

	/**
	 * Must be called on a thread with a Looper, such as the UI thread, because the Handler below
	 * binds to the calling thread and runs imageCallback there. A null return means a download has
	 * started, and the callback's bitmap may itself be null.
	 */
	public Bitmap loadBitmap(final String imageUrl,final String dir,final String localUrl, final ImageCallback imageCallback) {
		 // 如果缓存过就从缓存中取出数据    
        if (imageCache.containsKey(imageUrl)) {    
            // The cache is keyed by imageUrl, and soft references can be cleared under memory
            // pressure, so a present key may still yield null.
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);    
            Bitmap bitmap = softReference.get();    
            if (bitmap != null) {    
            	Log.i(TAG, "\ufffd\ufffd\u0534\ufffd\ufffd\u036c");
                return bitmap;    
            }
            // The referent was cleared, so the lookup falls through to the local file as if
            // nothing were cached.
            Log.i(TAG, "\ufffd\ufffd\u0534\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\u057b\ufffd");
        }
        // localUrl is both where an earlier download would sit and where a new one is written, so
        // a repeat request is served from disk.
        Bitmap bitmap = getLocalImage(localUrl);
        if(bitmap == null){
        	final Handler handler = new Handler() {    
        		public void handleMessage(Message message) {
        			imageCallback.imageLoaded((Bitmap) message.obj, localUrl, imageUrl);    
        		}    
        	};
        	new Thread() {    
        		public void run() {   

        			// Runs off the calling thread; dir is created if needed and the file at
        			// localUrl is decoded after the copy.
        			Bitmap bitmap = getHttpImage(dir, imageUrl, localUrl);
        			// The what value 0 is not read by handleMessage; only obj carries the bitmap.
        			Message message = handler.obtainMessage(0, bitmap);    
        			handler.sendMessage(message);    
        		}    
        	}.start(); 
        }
        return bitmap;    
    }    
	
	
	/**
	 * 获取网络图片资源
	 * @param url
	 * @return
	 */
	private static InputStream getInputStream(String url) {
		// Returns null when the URL cannot be parsed or the connection fails; exceptions are
		// printed, not thrown, so callers must test for null.
		URL myFileUrl = null;
		InputStream is = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return is;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			//设置请求超时，0表示不超时
			conn.setConnectTimeout(0);
			//设置输入流
			conn.setDoInput(true);
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * 获取网络Bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		InputStream is = getInputStream(url);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 保存网络图片到本地
	 * @param url
	 * @return
	 */
	public static boolean saveHttpBitmap(String url,String dir,String fileDir) {
		// True at once when the file at fileDir exists, with no network access; otherwise true
		// only if a stream opened and copied without exception. An unreachable URL gives a null
		// stream and false, and a write failure returns false from the catch.
		boolean bReturn = false;
		File file = new File(fileDir);
		if(file.exists()){
			bReturn = true;
		}else{
			// 如果目录不存在，则创建目录
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			InputStream is = getInputStream(url);
			if (is != null) {
				// 否则进行网络下载图片
				try {
					try {
						FileOutputStream fos = new FileOutputStream(fileDir);
						try {
							byte[] buf = new byte[1024];
							int ch = -1;
							// read returns -1 at end of stream, which ends the loop; each pass
							// copies up to 1024 bytes.
							while ((ch = is.read(buf)) > 0) {
								fos.write(buf, 0, ch);
							}
						} finally {
							fos.close();
						}
					} finally {
						// The nested finally blocks close the file before the network stream, and
						// each closes even if the copy throws.
						is.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return bReturn;
				} catch (IOException e) {
					e.printStackTrace();
					return bReturn;
				}		
			}
			bReturn =  is != null;
		}
		return bReturn;
	}
	
	public static Bitmap getHttpImage(String dir,String strUrl, String goalUrl){

		// 保存文件至指定路径
		File file = new File(dir);
		if (!file.exists()) {//目录不存在则新建
		   file.mkdirs();
		}
		InputStream is = null;
		// A null or empty strUrl returns null with no network access, though dir has already been
		// created.
		if(strUrl != null && !"".equals(strUrl)){
			is = getInputStream(strUrl);
			if (is != null) {
				// 这样进行网络下载图片
				try {
					try {
						FileOutputStream fos = new FileOutputStream(goalUrl);
						try {
							byte[] buf = new byte[1024];
							int ch = -1;
							while ((ch = is.read(buf)) > 0) {
								fos.write(buf, 0, ch);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The result comes from whatever file is at goalUrl, not from whether the copy
			// succeeded.
			return getLocalImage(goalUrl);
		}		
		return null;
	}
	/**
	 * 获取本地图片信息
	 * @param strUrl
	 * @return
	 */
	public static Bitmap getLocalImage(String strUrl){
		// Returns null when the file is missing, cannot be read or does not decode.
		Bitmap bitmap = null;
		File file = new File(strUrl);
		if (file.exists()) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so a 100x100
				// image takes 20,000 bytes.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				//获取资源图片
				InputStream is = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(is, null, opt);  
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	
	
	
	/**
	 * Receives a background download's result on the thread that called loadBitmap, with both
	 * paths so the receiver can match it to its request.
	 */
	public interface ImageCallback {    
        public void imageLoaded(Bitmap bitmap,String localUrl, String imageUrl);    
    }    
}
