/*
 * Loads images through Glide. Each overload fills in what the caller left out, taking the context
 * from the ImageView and using a default-built GlideImageConfig, then hands off to the
 * four-argument URL or resource method. Those create a Glide request and pass it to injectView,
 * which picks a transformation and then the bitmap or GIF pipeline before loading into the view.
 */
package com.elrivia.starry.common.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.elrivia.starry.common.imageloader.IImageStrategy;
import com.elrivia.starry.common.imageloader.ImageSaveListener;
import com.elrivia.starry.common.imageloader.glide.transformer.CropCircleTransformation;
import com.elrivia.starry.common.imageloader.glide.transformer.RoundedCornerTransformation;

public class GlideImageStrategy implements IImageStrategy<ImageView,GlideImageConfig> {

	@Override
	public void loadImage(String url, ImageView imageView) {
		Context context=imageView.getContext();
		GlideImageConfig config=new GlideImageConfig.Builder().build();
		loadImage(context, url, imageView, config);
	}

	@Override
	public void loadImage(Context context,String url, ImageView imageView) {
		GlideImageConfig config=new GlideImageConfig.Builder().build();
		loadImage(context, url, imageView, config);
	}

	@Override
	public void loadImage(String url, ImageView imageView, GlideImageConfig imageConfig) {
		Context context=imageView.getContext();
		loadImage(context, url, imageView, imageConfig);
	}

	@Override
	public void loadImage(Context context, String url, ImageView imageView, GlideImageConfig imageConfig) {
        // Skips the load when the context is an Activity that is already finishing; any other
        // context loads. Resource loads below have no such check.
        if(!(context instanceof Activity)||!((Activity)context).isFinishing()){
            DrawableTypeRequest<String> typeRequest=Glide.with(context).load(url);
            injectView(context, typeRequest, imageView, imageConfig);
        }
	}

	@Override
	public void loadImageRes(@DrawableRes int resId, ImageView imageView) {
		Context context=imageView.getContext();
		GlideImageConfig config=new GlideImageConfig.Builder().build();
		loadImageRes(context,resId,imageView,config);
	}

	@Override
	public void loadImageRes(@DrawableRes int resId, ImageView imageView, GlideImageConfig imageConfig) {
		Context context=imageView.getContext();
		loadImageRes(context,resId,imageView,imageConfig);
	}

	@Override
	public void loadImageRes(Context context, @DrawableRes int resId, ImageView imageView, GlideImageConfig imageConfig) {
		DrawableTypeRequest<Integer> typeRequest=Glide.with(context).load(resId);
		injectView(context,typeRequest,imageView,imageConfig);
	}

	@Override
	public void clearImageDiskCache(final Context context) {
	}

	@Override
	public void clearImageMemoryCache(Context context) {
	}

	@Override
	public void trimMemory(Context context, int level) {
	}

	@Override
	public String getCacheSize(Context context) {
		return null;
	}

	@Override
	public void saveImage(Context context, String url, String savePath, String saveFileName, ImageSaveListener imageSaveListener) {
	}

	private void injectView(Context context, DrawableTypeRequest typeRequest, ImageView imageView, GlideImageConfig imageConfig) {
        DrawableRequestBuilder drawableRequestBuilder;
		// Circle cropping wins over corner rounding: with isCircle true and radius 8, only
		// CropCircleTransformation is applied.
		if(imageConfig.isCircle){
			drawableRequestBuilder = typeRequest.bitmapTransform(new CropCircleTransformation(context));
        }else if(imageConfig.radius>0){
			// Example: radius 8 with centerCrop true applies CenterCrop first, so the image fills
			// the view before its corners are rounded; with centerCrop false only the rounding
			// runs.
			if(imageConfig.centerCrop) {
				drawableRequestBuilder = typeRequest.bitmapTransform(new CenterCrop(context),
						new RoundedCornerTransformation(context, imageConfig.radius,imageConfig.margin));
			}else{
				drawableRequestBuilder = typeRequest.bitmapTransform(new RoundedCornerTransformation(context, imageConfig.radius,imageConfig.margin));
			}
        }else{
          // No circle and radius 0 or below: the request is used without a transformation.
          drawableRequestBuilder = typeRequest;
		}
		// Only this branch attaches a GlideListener. The GIF branch starts again from
		// typeRequest.asGif(), so the transformation chosen above is not applied to GIF loads.
		if(imageConfig.type== GlideImageConfig.DrawType.BITMAP){
			drawableRequestBuilder
					.diskCacheStrategy(imageConfig.cacheStrategy)
					.placeholder(imageConfig.placeholder)
					.skipMemoryCache(imageConfig.skipMemoryCache)
					.error(imageConfig.errorPic)
					.listener(new GlideListener())
					.into(imageView);
		}else{
			typeRequest.asGif()
					.diskCacheStrategy(imageConfig.cacheStrategy)
					.skipMemoryCache(imageConfig.skipMemoryCache)
					.placeholder(imageConfig.placeholder)
					.error(imageConfig.errorPic)
					.into(imageView);
		}
	}
}
