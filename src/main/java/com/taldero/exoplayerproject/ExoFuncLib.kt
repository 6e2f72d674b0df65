/*
 * Drives one shared SimpleExoPlayer that shows the same video in two player layouts: a small
 * inline one and a fullscreen one. createVideoPlayer must run first; it builds the player and
 * stores optional button drawables. initiate then resets both layouts to their idle look.
 * assignPlayer releases the timers and listeners of the previous assignment, wires both layouts
 * through setupLayout, and prepares a progressive source from the link. The static flags and
 * references in the companion carry the current pause button and fullscreen state to
 * notifyActivityPaused and minimizeIfHasFullscreenPlayer. Toggling fullscreen moves the video
 * surface between layouts and changes MainActivity's window flags, drawer lock, app bar and pager.
 */
package com.taldero.exoplayerproject

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import bilginpro.com.bilginpro.superhaber.DetaylarViewPager
import bilginpro.com.bilginpro.superhaber.MainActivity
import bilginpro.com.bilginpro.superhaber.MyDrawerLayout
import bilginpro.com.bilginpro.superhaber.R
import bilginpro.com.bilginpro.superhaber.Tipler.Onizleme
import bilginpro.com.bilginpro.superhaber.ThisApp
import bilginpro.com.bilginpro.superhaber.Indirici
import bilginpro.com.superhaber.SwipeDownScrollView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Only the companion holds code and state, so all callers share a single player reference and a
 * single list of pending releases.
 */
class ExoFuncLib {

    companion object {
        /**
         * Set in setupLayout. Because the small layout is set up last, it points at the small
         * layout's pause button after assignPlayer; notifyActivityPaused clicks it.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var currentPauseButton: ImageButton
        /**
         * Becomes true once setupLayout has assigned currentPauseButton, so notifyActivityPaused
         * never reads that lateinit before it is set; nothing in this file sets it back to false.
         */
        var initialized = false
        /**
         * Static copy of the fullscreen state that assignPlayer keeps locally; fullscreen button
         * clicks set it and minimizeIfHasFullscreenPlayer clears it.
         */
        var hasFullscreen = false
        /**
         * Drawable id stored by createVideoPlayer and applied by initiate; null leaves the
         * layout's own play image.
         */
        var playButtonResource: Int? = null
        var pauseButtonResource: Int? = null
        /**
         * Assigned only by createVideoPlayer, which must run before dropPlayer or assignPlayer, or
         * the lateinit access throws.
         */
        lateinit var player: SimpleExoPlayer
        /**
         * Cancels the timers and removes the player listeners that the last assignPlayer call
         * started; the next call runs it first.
         */
        private val releaseLastAssignment = arrayListOf<() -> Unit>()
        // Scales the texture view around the layout's center so the video keeps its aspect ratio
        fun setAspectRatio(playerLayout: ViewGroup, videoAspectRatio: Float) {
            val textureView = playerLayout.findViewById<TextureView>(R.id.videoTextureView)
            // Example: a 1080x608 layout gives about 1.776; a 4:3 video (1.333) is narrower, so
            // the else branch sets scaleX to 1.333 / 1.776, about 0.75, leaving bars left and
            // right.
            val screenAspectRatio = playerLayout.width.toFloat() / playerLayout.height
            val pivotX = playerLayout.width / 2f
            val pivotY = playerLayout.height / 2f
            textureView.pivotX = pivotX
            textureView.pivotY = pivotY
            // A video wider than the layout keeps full width and shrinks vertically; a 16:9 video
            // in a square layout gets scaleY 1 / 1.778, about 0.5625.
            if (videoAspectRatio > screenAspectRatio) {
                textureView.scaleY = screenAspectRatio / videoAspectRatio
                textureView.scaleX = 1f
            } else {
                textureView.scaleY = 1f
                textureView.scaleX = videoAspectRatio / screenAspectRatio
            }
        }
        /**
         * Pausing goes through the pause button's listener, so the player and both layouts'
         * buttons and controls change together; before any assignment it does nothing.
         */
        fun notifyActivityPaused(){
            if(!initialized) return
            currentPauseButton.performClick()
        }
        /**
         * Returns the screen y coordinate of the view's top-left corner, the second slot of the
         * array filled by getLocationOnScreen.
         */
        private fun getYLocationOnScreen(view: View): Int {
            val location = IntArray(2)
            view.getLocationOnScreen(location)

            return location[1]
        }
        /**
         * Puts both layouts in their pre-playback state: play buttons hidden until assignPlayer
         * shows them, each placeholder handed imgLink through Indirici.resimYükle, every time
         * label reset, and any stored custom drawables applied.
         */
        fun initiate(context: Context, fullScreenLayout: ViewGroup, smallLayout: ViewGroup, imgLink: String) {
            val exo_placeholder = smallLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val bigExo_placeholder = fullScreenLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val exo_play = smallLayout.findViewById<ImageButton>(R.id.exo_play)
            val bigExo_play = fullScreenLayout.findViewById<ImageButton>(R.id.exo_play)
            exo_play.visibility = View.INVISIBLE
            bigExo_play.visibility = View.INVISIBLE
            Indirici.resimYükle(imgLink, exo_placeholder, null, false, true, "ExoFuncLib.initiate")
            Indirici.resimYükle(imgLink, bigExo_placeholder, null, false, true, "ExoFuncLib.initiate")
            val duration = fullScreenLayout.findViewById<TextView>(R.id.exo_duration)
            val position = fullScreenLayout.findViewById<TextView>(R.id.exo_position)
            val smallDuration = smallLayout.findViewById<TextView>(R.id.exo_duration)
            val smallPosition = smallLayout.findViewById<TextView>(R.id.exo_position)
            val textViews = arrayOf(duration, position, smallDuration, smallPosition)
            for(textView in textViews) {
                // Zero milliseconds formats as "00.00".
                textView.text = textFromMilliseconds(0)
            }
            // The !! is needed because the var could change between the check and the use; nothing
            // else in the companion writes it there.
            if (playButtonResource != null) {
                exo_play.setImageResource(playButtonResource!!)
                bigExo_play.setImageResource(playButtonResource!!)
            }
            if (pauseButtonResource != null) {
                val smallExoPause = smallLayout.findViewById<ImageButton>(R.id.exo_pause)
                val bigExoPause = fullScreenLayout.findViewById<ImageButton>(R.id.exo_pause)
                smallExoPause.setImageResource(pauseButtonResource!!)
                bigExoPause.setImageResource(pauseButtonResource!!)
            }
        }
        /**
         * Builds the player with adaptive track selection and a bandwidth meter and stores the
         * button drawables; both ids default to null.
         */
        fun createVideoPlayer(context: Context, @DrawableRes playButtonResId: Int? = null, @DrawableRes pauseButtonResId:Int? = null) {
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
            playButtonResource  = playButtonResId
            pauseButtonResource = pauseButtonResId

        }
        /**
         * Formats minutes and seconds with a dot. Example: 125000 ms gives 125 s, remainder 5,
         * minutes 2, so "05", then "2.05", then "02.05". Minutes are not capped, so 3725000 ms
         * gives "62.05".
         */
        fun textFromMilliseconds(milliseconds: Long): String {
            val seconds = milliseconds / 1000
            val remainder = seconds % 60
            val minutes = (seconds - remainder) / 60
            var text = "$remainder"
            if (remainder < 10) text = "0$remainder"
            text = "$minutes.$text"
            if (minutes < 10) text = "0$text"
            return text
        }
        /**
         * Holds bigLayout while fullscreen is showing and null otherwise;
         * minimizeIfHasFullscreenPlayer looks up the button in it.
         */
        var currentFullscreenPlayerLayout: ViewGroup? = null
        /**
         * Returns true when fullscreen was showing and collapses it by clicking that layout's
         * fullscreen button. Clearing hasFullscreen first does not change the click's branch,
         * because the listener decides by assignPlayer's local isFullscreen.
         */
        fun minimizeIfHasFullscreenPlayer(): Boolean {
            return if (hasFullscreen) {
                hasFullscreen = false
                currentFullscreenPlayerLayout?.let {
                    it.findViewById<ImageView?>(R.id.exo_fullscreen_button)
                }?.performClick()
                true
            } else {
                false
            }
        }
        fun isFullscreen(): Boolean {
            return hasFullscreen
        }
        /**
         * stop(true) also resets the player's media, so it plays nothing until assignPlayer
         * prepares a source again; the ticker and listeners stay registered until the next
         * assignPlayer.
         */
        fun dropPlayer() {
            player.playWhenReady = false
            player.stop(true)
        }
        /**
         * Binds the shared player to one small/big layout pair for one post and returns that same
         * player.
         */
        fun assignPlayer(
            context: Context,
            withLink: String, smallLayout: ViewGroup,
            bigLayout: ViewGroup,
            post: Onizleme
        ): Player {
            Log.i("streamdebug", "assigned player with link $withLink")
            // Without this, the previous assignment's tickers would keep writing into old views
            // and its listeners would keep firing on the shared player.
            releaseLastAssignment.forEach { it() }
            releaseLastAssignment.clear()
            // Captured by both layouts' closures, so the tickers and both fullscreen buttons see
            // one state; each assignment starts it at false.
            var isFullscreen = false
            val exoPlay = smallLayout.findViewById<ImageButton>(R.id.exo_play)
            val exoPause = smallLayout.findViewById<ImageButton>(R.id.exo_pause)
            val bigExoPlay = bigLayout.findViewById<ImageButton>(R.id.exo_play)
            val bigExoPause = bigLayout.findViewById<ImageButton>(R.id.exo_pause)
            val exo_placeholder = smallLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val bigExo_placeholder = bigLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val exo_ll1 = smallLayout.findViewById<LinearLayout>(R.id.exo_ll1)
            val exo_ll2 = smallLayout.findViewById<LinearLayout>(R.id.exo_ll2)
            val exo_karartı = smallLayout.findViewById<ImageView>(R.id.exo_karartı)
            val bigExo_ll1 = bigLayout.findViewById<LinearLayout>(R.id.exo_ll1)
            val bigExo_ll2 = bigLayout.findViewById<LinearLayout>(R.id.exo_ll2)
            val bigExo_karartı = bigLayout.findViewById<ImageView>(R.id.exo_karartı)
            val bigBaşlıkCL = bigLayout.findViewById<ConstraintLayout>(R.id.başlıkConstraintLayout)
            bigExo_ll2.alpha = 0.9f
            exo_placeholder.visibility = View.VISIBLE
            bigExo_placeholder.visibility = View.VISIBLE
            exoPlay.visibility = View.VISIBLE
            bigExoPlay.visibility = View.VISIBLE
            // These views, and the seek bar with the extra true flag, are passed to
            // SwipeDownScrollView.viewButtonUyumlulaştır.
            val viewsToConfigure = arrayListOf<View>(exoPause, exoPlay, smallLayout.findViewById<View>(R.id.exo_fullscreen_button), smallLayout)
            for (view in viewsToConfigure) {
                SwipeDownScrollView.viewButtonUyumlulaştır(view)
            }
            SwipeDownScrollView.viewButtonUyumlulaştır(smallLayout.findViewById(R.id.exo_seek_bar), true)
            // Binds the player and all controls to one of the two player layouts
            val setupLayout = {
                currentLayout: ViewGroup, full: Boolean ->
                setAspectRatio(currentLayout, 1f)
                val videoTextureView = currentLayout.findViewById<TextureView>(R.id.videoTextureView)
                player.setVideoTextureView(videoTextureView)
                player.seekTo(player.currentPosition)
                val playButton = currentLayout.findViewById<ImageButton>(R.id.exo_play)
                val pauseButton = currentLayout.findViewById<ImageButton>(R.id.exo_pause)
                val duration = currentLayout.findViewById<TextView>(R.id.exo_duration)
                val positionTextView = currentLayout.findViewById<TextView>(R.id.exo_position)
                val seekBar = currentLayout.findViewById<SeekBar>(R.id.exo_seek_bar)
                val layout1 = currentLayout.findViewById<LinearLayout>(R.id.exo_ll1)
                val layout2 = currentLayout.findViewById<LinearLayout>(R.id.exo_ll2)
                val layout3 = currentLayout.findViewById<ImageView>(R.id.exo_karartı)
                val başlıkLayout = currentLayout.findViewById<ConstraintLayout>(R.id.başlıkConstraintLayout)
                layout1.visibility = View.VISIBLE
                layout2.visibility = View.VISIBLE
                layout3.visibility = View.VISIBLE
                if(full) {
                    // Only the fullscreen layout shows a title, taken from post.title; the small
                    // layout keeps its title area INVISIBLE, so it stays hidden while still
                    // holding its space.
                    başlıkLayout.visibility = View.VISIBLE
                    val başlıkTextView = başlıkLayout.findViewById<TextView>(R.id.videoBaşlıkTextView)
                    başlıkTextView.text = post.title
                } else {
                    başlıkLayout.visibility = View.INVISIBLE
                }

                currentLayout.setOnClickListener {
                    // layout1's visibility is the toggle state for all the overlay views; a tap
                    // flips them together.
                    if (layout1.visibility == View.GONE) {
                        layout1.visibility = View.VISIBLE
                        layout2.visibility = View.VISIBLE
                        layout3.visibility = View.VISIBLE
                        if(full) {
                            başlıkLayout.visibility = View.VISIBLE
                        }
                    } else {
                        layout1.visibility = View.GONE
                        layout2.visibility = View.GONE
                        layout3.visibility = View.GONE
                        if(full) {
                            başlıkLayout.visibility = View.GONE
                        }
                    }
                }
                pauseButton.visibility = View.GONE
                playButton.setOnClickListener {
                    // Writes the outer exoPlay/bigExoPlay and pause views, so both layouts switch
                    // buttons whichever one was tapped; both placeholders go away, but only this
                    // layout's overlay hides.
                    player.playWhenReady = true
                    bigExoPlay.visibility = View.GONE
                    exoPlay.visibility = View.GONE
                    bigExoPause.visibility = View.VISIBLE
                    exoPause.visibility = View.VISIBLE
                    exo_placeholder.visibility = View.GONE
                    bigExo_placeholder.visibility = View.GONE
                    layout1.visibility = View.GONE
                    layout2.visibility = View.GONE
                    layout3.visibility = View.GONE
                    if(full) {
                        başlıkLayout.visibility = View.GONE
                    }
                }
                currentPauseButton = pauseButton
                initialized = true
                pauseButton.setOnClickListener {
                    // Reverses the play click except for the placeholders, which stay hidden so
                    // the paused frame shows.
                    player.playWhenReady = false
                    bigExoPlay.visibility = View.VISIBLE
                    exoPlay.visibility = View.VISIBLE
                    bigExoPause.visibility = View.GONE
                    exoPause.visibility = View.GONE
                    layout1.visibility = View.VISIBLE
                    layout2.visibility = View.VISIBLE
                    layout3.visibility = View.VISIBLE
                    if(full) {
                        başlıkLayout.visibility = View.VISIBLE
                    }

                }
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // fromUser is true only for user drags, so progress set by the timer below does
                        // not seek back into the player; a drag seeks nowhere until the duration is
                        // known. Example: duration 200000 ms, max 100, progress 25 gives a seek to 50000 ms.
                        if (!fromUser || player.duration <= 0) return
                        // The product is computed in Long, so a large duration times progress
                        // cannot overflow an Int.
                        player.seekTo(player.duration * progress / seekBar.max)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
                var lastInteract = 0
                var previousVisible = false
                // Updates position and seek bar, and hides the controls after a few idle ticks while playing
                val ticker = object : CountDownTimer(100000000, 1000) {
                    // Each layout gets its own ticker, but only the one matching the current mode
                    // does any work; the other returns at once.
                    override fun onTick(millisUntilFinished: Long) {
                        if (full != isFullscreen) return
                        val position = player.currentPosition
                        positionTextView.text = textFromMilliseconds(position)
                        if (player.duration > 0) {
                            // Example: position 50000 ms, max 100 and duration 200000 ms give
                            // progress 25; while the duration is unknown the bar keeps its value.
                            seekBar.progress = (position * seekBar.max / player.duration).toInt()
                        }
                        val visible = layout1.visibility == View.VISIBLE
                        // Auto-hide trace: the tick where controls first appear resets the count
                        // because previousVisible is false; the next three ticks count 1, 2, 3,
                        // and at 3 the overlay hides, so about four seconds after it shows while
                        // playing.
                        if (visible && previousVisible && player.playWhenReady) {
                            lastInteract++
                            if (lastInteract > 2) {
                                lastInteract = 0
                                layout1.visibility = View.GONE
                                layout2.visibility = View.GONE
                                layout3.visibility = View.GONE
                                if (full) {
                                    başlıkLayout.visibility = View.GONE
                                }
                            }
                        } else {
                            // A hidden overlay, a paused player or a freshly shown overlay
                            // restarts the count.
                            lastInteract = 0
                        }
                        // Read after a possible hide, so the tick after an auto-hide sees false
                        // and starts a fresh count.
                        previousVisible = layout1.visibility == View.VISIBLE
                    }

                    // The ticker stops through the cancel added to releaseLastAssignment or when
                    // its long total runs out.
                    override fun onFinish() {}
                }.start()
                releaseLastAssignment.add { ticker.cancel() }
                var durationShown = false
                val videoListener = object : VideoListener {
                    // Both layouts' listeners rescale both layouts. The ratio includes pixel
                    // aspect: 1920x1080 at 1.0 gives 1.778, and 1440x1080 at 1.333 gives about
                    // 1.777. A zero height would divide by zero, so it is skipped.
                    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                        if (height == 0) return
                        val ratio = width * pixelWidthHeightRatio / height
                        setAspectRatio(smallLayout, ratio)
                        setAspectRatio(bigLayout, ratio)
                    }

                    override fun onRenderedFirstFrame() {}
                }
                player.addVideoListener(videoListener)
                val eventListener = object : Player.EventListener {
                    // Only onPlayerStateChanged reacts; the other overrides are empty.
                    override fun onTimelineChanged(timeline: Timeline, o: Any?, i: Int) {}
                    override fun onTracksChanged(trackGroupArray: TrackGroupArray, trackSelectionArray: TrackSelectionArray) {}
                    override fun onLoadingChanged(b: Boolean) {}
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        // durationShown belongs to this layout's closure, so each layout writes
                        // its own duration label once, on the first READY state.
                        if (playbackState == Player.STATE_READY && !durationShown) {
                            durationShown = true
                            duration.text = textFromMilliseconds(player.duration)
                        }
                        if (playbackState == Player.STATE_ENDED) {
                            // Clicking the small layout's pause button resets play/pause and
                            // controls in both layouts; both layouts' listeners do this, so it
                            // runs twice at the end.
                            exoPause.performClick()
                        }
                    }

                    override fun onRepeatModeChanged(i: Int) {}
                    override fun onShuffleModeEnabledChanged(b: Boolean) {}
                    override fun onPlayerError(error: ExoPlaybackException) {}
                    override fun onPositionDiscontinuity(i: Int) {}
                    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}
                    override fun onSeekProcessed() {}
                }
                player.addListener(eventListener)
                releaseLastAssignment.add {
                    // Removes both listeners of this layout so the next assignment starts with
                    // none of them registered.
                    player.removeVideoListener(videoListener)
                    player.removeListener(eventListener)
                }
                if (full) currentLayout.findViewById<ImageView>(R.id.exo_fullscreen_button).setImageResource(R.drawable.ic_fullscreen_skrink)
                currentLayout.findViewById<ImageView>(R.id.exo_fullscreen_button).setOnClickListener(
                    object : View.OnClickListener {
                        // Branches on the shared local isFullscreen, so the buttons in either
                        // layout toggle the same state.
                        override fun onClick(view: View) {
                            if (isFullscreen) {
                                // Leaving fullscreen undoes the entry steps: unlocks the drawer,
                                // shows the ad layout again and clears FLAG_FULLSCREEN.
                                MainActivity.activity.setDrawerLocked(false)
                                if(ThisApp.bar_in_details) {
                                    val appBarLayout = MainActivity.activity.findViewById<View>(R.id.app_bar)
                                    MainActivity.activity.findViewById<MyDrawerLayout>(R.id.drawer_layout).removeView(appBarLayout)
                                    // A view can have only one parent, so it is removed and
                                    // re-added; the index sets its place among the drawer's
                                    // children, 3 here and 1 when entering fullscreen.
                                    MainActivity.activity.findViewById<MyDrawerLayout>(R.id.drawer_layout).addView(appBarLayout, 3)
                                }

                                val adLayout = MainActivity.activity.findViewById<ConstraintLayout>(R.id.adLayout)
                                adLayout.visibility = View.VISIBLE
                                MainActivity.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

                                var pagerRefreshed = false
                                if(ThisApp.bar_in_details) {
                                    val detaylarViewPager = MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager)
                                    val barLayout = MainActivity.activity.findViewById<AppBarLayout>(R.id.appBarLayout)
                                    // Pads the pager by the app bar's height, then expands the bar
                                    // in a posted Runnable that runs after the current layout
                                    // pass.
                                    detaylarViewPager.setPadding(0, barLayout.height, 0, 0)
                                    val task = Runnable {
                                        MainActivity.activity.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
                                    }
                                    MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).post(task)
                                }

                                // A CountDownTimer's first tick comes almost at once, so this asks
                                // for one pager relayout shortly after the changes; the flag
                                // blocks the rest of the ticks in that second.
                                object : CountDownTimer(1000, 50) { override fun onTick(millisUntilFinished: Long) { if (!pagerRefreshed) { pagerRefreshed = true; MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).requestLayout() } }; override fun onFinish() {} }.start()
                                // Paging was disabled while fullscreen.
                                MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).setPagingEnabled(true)
                                hasFullscreen = false
                                isFullscreen = false
                                smallLayout.visibility = View.VISIBLE
                                bigLayout.visibility = View.INVISIBLE
                                currentFullscreenPlayerLayout = null
                                // Moves video output back to the small texture view; seeking to
                                // the current position makes the player render again at the same
                                // spot on the new surface.
                                player.setVideoTextureView(smallLayout.findViewById<TextureView>(R.id.videoTextureView))
                                player.seekTo(player.currentPosition)

                            } else {
                                // Entering fullscreen locks the drawer, moves the app bar to child
                                // index 1 when bar_in_details is set, hides the ads and sets
                                // FLAG_FULLSCREEN.
                                MainActivity.activity.setDrawerLocked(true)
                                if(ThisApp.bar_in_details) {
                                    val appBarLayout = MainActivity.activity.findViewById<View>(R.id.app_bar)
                                    MainActivity.activity.findViewById<MyDrawerLayout>(R.id.drawer_layout).removeView(appBarLayout)
                                    MainActivity.activity.findViewById<MyDrawerLayout>(R.id.drawer_layout).addView(appBarLayout, 1)
                                }
                                val adLayout = MainActivity.activity.findViewById<ConstraintLayout>(R.id.adLayout)
                                adLayout.visibility = View.GONE
                                MainActivity.activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                                if(ThisApp.bar_in_details) {
                                    // The bar is collapsing, so the pager needs no top padding.
                                    MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).setPadding(0, 0, 0, 0)
                                    val task = Runnable {
                                        MainActivity.activity.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                                    }
                                    MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).post(task)
                                }
                                // Sync runs once on the first tick. The fullscreen title follows
                                // exo_ll1 because the small layout has no visible title of its
                                // own.
                                var controlsSynced = false
                                // Carries the control visibility of the small player over to the fullscreen one
                                object : CountDownTimer(1000, 50) { override fun onTick(millisUntilFinished: Long) { if (!controlsSynced) { controlsSynced = true; bigExo_ll1.visibility = exo_ll1.visibility; bigExo_ll2.visibility = exo_ll2.visibility; bigExo_karartı.visibility = exo_karartı.visibility; bigBaşlıkCL.visibility = exo_ll1.visibility } }; override fun onFinish() {} }.start()
                                // Disabled so swipes in fullscreen do not change the pager's page.
                                MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).setPagingEnabled(false)
                                hasFullscreen = true
                                isFullscreen = true
                                // INVISIBLE rather than GONE, so the inline layout keeps its space
                                // behind the fullscreen one.
                                smallLayout.visibility = View.INVISIBLE
                                bigLayout.visibility = View.VISIBLE
                                currentFullscreenPlayerLayout = bigLayout
                                player.setVideoTextureView(bigLayout.findViewById<TextureView>(R.id.videoTextureView))
                                player.seekTo(player.currentPosition)
                            }
                        }
                    })
            }
            // The big layout is set up first and the small one last, so after assignPlayer the
            // video goes to the small texture view and currentPauseButton is the small pause
            // button.
            val setupLayouts = {
                setupLayout(bigLayout, true)
                setupLayout(smallLayout, false)
            }
            setupLayouts()
            // The factory reads the media URI, with a user agent built from the given name.
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "yourApplicationName"), DefaultBandwidthMeter())
            // A progressive source plays a single media file; withLink goes through Uri.parse
            // unchanged.
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(withLink))
            // prepare starts loading only; this method does not set playWhenReady, so playback
            // starts from the play button.
            player.prepare(videoSource)
            // Returns the same shared instance held in player.
            return player
        }
    }
}
