/*
 * Hosts the video list screen: it places a list fragment in its content container and binds a
 * fresh presenter that loads videos into that fragment.
 */
package com.elrivia.starry.video.videolist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import io.github.zenbetro.extension.addFragment

class VideoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videolist)
        setupView()
    }

    private fun setupView() {
        // A fragment already restored by the fragment manager is reused, so recreating the
        // activity does not add a second copy.
        var videoListFragment = supportFragmentManager.findFragmentById(R.id.video_list_content)
        if (videoListFragment == null) {
            videoListFragment = VideoListFragment()
            addFragment(R.id.video_list_content, videoListFragment)
        }
        val listPresenter = VideoListPresenter(videoListFragment as VideoListContract.View)
        videoListFragment.bindPresenter(listPresenter)
    }
}
