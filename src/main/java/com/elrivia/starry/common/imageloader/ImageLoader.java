/*
 * Static facade that forwards every image request and cache call to one shared IImageStrategy held
 * in a static field. init must run before any other method, because each method dereferences that
 * field and throws NullPointerException while it is unset. Calling init again replaces the
 * strategy for all later calls from anywhere in the app.
 */
package com.elrivia.starry.common.imageloader;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

public class ImageLoader {

	/**
	 * Raw type, so configs pass through unchecked; with GlideImageStrategy installed, a config
	 * that is not a GlideImageConfig fails with ClassCastException once the call reaches the
	 * strategy.
	 */
	private static IImageStrategy strategy;

	public static  void init(IImageStrategy  iImageStrategy){
		strategy=iImageStrategy;
	}

	public static void loadImage(String url, ImageView imageView){
		strategy.loadImage(url,imageView);
	}

	public static void loadImage(Context context,String url, ImageView imageView){
		strategy.loadImage(context,url,imageView);
	}

	public static void loadImage(String url, ImageView imageView,IImageConfig imageConfig){
		strategy.loadImage(url,imageView,imageConfig);
	}

	public static void loadImage(Context context,String url, ImageView imageView,IImageConfig imageConfig){
		strategy.loadImage(context,url,imageView,imageConfig);
	}

	public static void loadImageRes(@DrawableRes int  resId , ImageView imageView){
		strategy.loadImageRes(resId,imageView);
	}

	public static void loadImageRes(@DrawableRes int  resId , ImageView imageView,IImageConfig imageConfig){
		strategy.loadImageRes(resId,imageView,imageConfig);
	}

	public static void loadImageRes(Context context,@DrawableRes int  resId , ImageView imageView, IImageConfig imageConfig) {
		strategy.loadImageRes(context,resId,imageView,imageConfig);
	}

	/**
	 * 清除硬盘上的缓存。
	 * @param context
	 */
	public static void clearImageDiskCache(Context context){
		strategy.clearImageDiskCache(context);
	}

	/**
	 * 清除内存中的缓存。
	 * @param context
	 */
	public static void clearImageMemoryCache(Context context){
		strategy.clearImageMemoryCache(context);
	}

	/**
	 * 清理不必要内存。
	 * @param context
	 */
	public static void trimMemory(Context context , int level){
		strategy.trimMemory(context,level);
	}

	/**
	 * 获取缓存大小。
	 * @param context
	 * @return
	 */
	public static String getCacheSize(Context context){
		// Returns whatever the installed strategy returns; GlideImageStrategy returns null.
		return strategy.getCacheSize(context);
	}

	/**
	 * 保存图片
	 * @param url 图片url
	 * @param savePath 图片要保存的地址
	 * @param saveFileName 图片名
	 * @param imageSaveListener 保存回调
	 * @param context
	 */
	public static void saveImage(Context context, String url, String savePath, String saveFileName, ImageSaveListener imageSaveListener){
		// The listener is handed to the strategy unchanged; whether and when it is called is up to
		// the strategy.
		strategy.saveImage(context,url,savePath,saveFileName,imageSaveListener);
	}

}
