package com.elrivia.starry.common.widget;

import android.support.v4.view.ViewPager;

/**
 * PageIndicator 是一个扩展的 ViewPager.OnPageChangeListener 接口
 * 必须提供的功能接口。
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 绑定ViewPager
	 *
	 * @param view		ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 绑定ViewPager
	 *
	 * @param view		ViewPager
	 * @param initialPosition	ViewPager 初始化当前位置
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 通过重写OnPageChangeListener所有方法来使用
	 * PageIndicator与ViewPager.
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Called after the pager adapter's data changes so the indicator redraws its item count.
	 */
	void notifyDataSetChanged();

	/**
	 * ViewPager 通过用户点击跳动到指定item
	 * @param item
	 */
	void setCurrentItem(int item);
}
