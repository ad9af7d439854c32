/*
 * Immutable set of Glide load options, filled through the nested Builder and read by
 * GlideImageStrategy when it assembles a request. build copies every Builder field into final
 * fields, so changing the Builder afterwards does not alter configs already built.
 */
package com.elrivia.starry.common.imageloader.glide;

import android.support.annotation.DrawableRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrivia.starry.common.imageloader.IImageConfig;

public class GlideImageConfig extends IImageConfig {
	/*Bitmap显示类型*/
	final DrawType type;
	/*资源加载前显示的图片*/
	final int placeholder;
	/*加载出错显示的图片*/
	final int errorPic;
	/**
	 * Like placeholder, errorPic, radius and cacheStrategy, this hides the same-named IImageConfig
	 * field, so code typed as GlideImageConfig reads these values.
	 */
	final boolean isCircle;
	/* 圆角半径*/
	final int radius;
	/**
	 * Passed to RoundedCornerTransformation with radius; only used when isCircle is false and
	 * radius is above zero.
	 */
	final int margin;
	/*缓存*/
	final DiskCacheStrategy cacheStrategy;
	final boolean skipMemoryCache;
	/**
	 * When true and the rounded-corner path is taken, a CenterCrop runs before the corner
	 * rounding.
	 */
	final boolean centerCrop;

	private GlideImageConfig(Builder builder){
		type=builder.type;
		placeholder=builder.placeholder;
		errorPic=builder.errorPic;
		isCircle=builder.isCircle;
		radius=builder.radius;
		margin=builder.margin;
		cacheStrategy=builder.cacheStrategy;
		skipMemoryCache=builder.skipMemoryCache;
		centerCrop=builder.centerCrop;
	}
	/*Bitmap显示类型*/
	public enum DrawType{
		BITMAP,
		GIF
	}
	public static final class Builder{
		/**
		 * A bare build() gives a plain bitmap load: no circle, radius and margin 0,
		 * DiskCacheStrategy.ALL, memory cache used, centerCrop on.
		 */
		DrawType type=DrawType.BITMAP;
		int placeholder=0;
		int errorPic=0;
		private DiskCacheStrategy cacheStrategy=DiskCacheStrategy.ALL;
		boolean skipMemoryCache;
		boolean isCircle=false;
		int radius=0;
		int margin=0;
		boolean centerCrop=true;
		public Builder(){}
		public Builder type(DrawType type){
			this.type=type;
			return this;
		}
		public Builder placeholder(@DrawableRes int placeholder){
			this.placeholder=placeholder;
			return this;
		}
		public Builder errorPic(@DrawableRes int errorPic){
			this.errorPic=errorPic;
			return this;
		}
		public Builder isCircle(boolean isCircle){
			this.isCircle=isCircle;
			return this;
		}
		public Builder radius(int radius){
			this.radius=radius;
			return this;
		}

		public Builder margin(int margin) {
			this.margin = margin;
			return this;
		}

		public Builder cacheStrategy(DiskCacheStrategy cacheStrategy){
			this.cacheStrategy=cacheStrategy;
			return this;
		}
		public Builder skipMemoryCache(boolean skipMemoryCache){
			this.skipMemoryCache=skipMemoryCache;
			return this;
		}
		public Builder centerCrop(boolean centerCrop){
			this.centerCrop = centerCrop;
			return this;
		}
		public GlideImageConfig build(){
			return new GlideImageConfig(this);
		}
	}
}
