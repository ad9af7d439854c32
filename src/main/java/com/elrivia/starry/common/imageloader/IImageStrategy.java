package com.elrivia.starry.common.imageloader;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * 注释：图片加载策略接口
 * 拖入  ImageLoader  管理器  调用
 *
 */
public interface IImageStrategy<T extends ImageView, K extends IImageConfig> {

	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 */
	void loadImage(String url,T imageView);

	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 */
	void loadImage(Context context,String url,T imageView);

	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 * @param config
	 */
	void loadImage(String url,T imageView, K config);

	/**
	 * 加载图片
	 * @param context
	 * @param url
	 * @param imageView
	 * @param config
	 */
	void loadImage(Context context, String url, T imageView, K config);

	/**
	 * 加载图片加载资源图片
	 * @param resId
	 * @param imageView
	 */
	void loadImageRes(@DrawableRes int resId, T imageView);

	/**
	 * 加载图片加载资源图片
	 * @param resId
	 * @param imageView
	 * @param config
	 */
	void loadImageRes(@DrawableRes int  resId, T imageView, K config);

	/**
	 * 加载图片加载资源图片
	 * @param resId
	 * @param imageView
	 * @param config
	 */
	void loadImageRes(Context context,@DrawableRes int  resId, T imageView, K config);

	/**
	 * 清理磁盘缓存
	 * @param context
	 */
	void clearImageDiskCache(Context context);

	/**
	 * 清除内存
	 * @param context
	 */
	void clearImageMemoryCache(Context context);


	/**
	 * 回收内存
	 */
	void trimMemory(Context context , int level);

	/**
	 * 获取缓存大小
	 * @param context
	 * @return
	 */
	String getCacheSize(Context context);

	/**
	 * 保存图片
	 */
	void saveImage(Context context, String url, String savePath, String saveFileName, ImageSaveListener imageSaveListener);
}
