/*
 * Plays one video on its own screen. onCreate reads the URL, title and cover from the launching
 * intent, and setupPlayer passes them to the JCVideoPlayer view and starts playback at once.
 * onPause releases all playback, and back presses go to the player first.
 */
package com.elrivia.starry.video.videoplay

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.imageloader.ImageLoader

import fm.jiecao.jcvideoplayer_lib.JCMediaManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

import kotlinx.android.synthetic.main.activity_videoplay.*

class VideoPlayActivity : BaseActivity() {

    private var videoUrl: String? = null
    private var videoTitle: String? = null
    private var videoCover: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplay)
        intent?.let {
            videoUrl = it.getStringExtra(Constant.VIDEO_URL_EXTRA)
            videoTitle = it.getStringExtra(Constant.VIDEO_TITLE_EXTRA)
            videoCover = it.getStringExtra(Constant.VIDEO_COVER_EXTRA)
            setupPlayer()
        }
    }

    private fun setupPlayer() {
        video_player_view.setUp(videoUrl, 0, videoTitle)
        ImageLoader.loadImage(videoCover, video_player_view.thumbImageView)
        // These are static flags on JCVideoPlayer, so they apply to every player in the process,
        // not just this view: progress is not saved, fullscreen uses landscape and normal mode
        // uses portrait.
        JCVideoPlayer.SAVE_PROGRESS = false
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        JCVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Start playback immediately once the player is set up
        video_player_view.startButton.performClick()
    }

    override fun onBackPressed() {
        // backPress returns true when the player has consumed the press itself; only otherwise
        // does the activity close.
        if (!JCVideoPlayer.backPress()){
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the shared texture view and releasing all videos stops playback when the screen
        // is left. On return nothing restarts it, since setupPlayer runs only from onCreate.
        JCMediaManager.textureView = null
        JCVideoPlayer.releaseAllVideos()
    }
}
