/*
 * Callback pair through which a strategy's saveImage reports its outcome.
 */
package com.elrivia.starry.common.imageloader;

/**
 * 注释：保存图片回调
 */
public interface ImageSaveListener {
	void onSaveSuccess();
	void onSaveFail();
}
