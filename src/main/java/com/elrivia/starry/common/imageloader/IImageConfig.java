/*
 * Base options type that each image loading strategy's config subclass extends.
 */
package com.elrivia.starry.common.imageloader;

public abstract class IImageConfig {
	int placeholder;
	int errorPic;
	int cacheStrategy;
	boolean isCircle;
	int radius;
}
