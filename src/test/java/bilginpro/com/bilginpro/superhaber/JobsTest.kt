/*
 * Drives MainActivity in Robolectric with two posts, the first on a given video link and the
 * second on the local clip. It checks what ExoFuncLib does to the small page layout, the
 * fullscreen layout and the shared player. Each test calls start, then moves time with Host.pass
 * or until, since Host.pass moves the main looper's clock and idles the player's looper. release
 * resets the fullscreen flag and frees the player after each test.
 */
package bilginpro.com.bilginpro.superhaber

import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.sun.net.httpserver.HttpServer
import com.taldero.exoplayerproject.ExoFuncLib
import com.taldero.exoplayerproject.ExoFuncLib.Companion.player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress

/** The jobs of ExoFuncLib, each from the app's start with two posts. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * File URIs of the test resources, opened as URLs by the player and by Indirici.
     */
    private val clip = File("src/test/resources/clip.mp4").toURI().toString()
    private val image = File("src/test/resources/image.png").toURI().toString()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Getters, not stored values: each use reads the current activity and view tree.
     */
    private val activity get() = controller.get()
    private val pager get() = activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager)
    private val big get() = activity.findViewById<ViewGroup>(R.id.fullscreenPlayer)
    private fun small(page: Int = 0) = Host.small(activity, page)
    private fun ViewGroup.view(id: Int) = findViewById<View>(id)
    private fun ViewGroup.shows(id: Int) = view(id).visibility == View.VISIBLE
    private fun ViewGroup.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ViewGroup.click(id: Int) = view(id).performClick()

    private fun start(video: String = clip) {
        controller = Host.start("First", image, video, "Second", image, clip)
    }

    /** Passes 10 s in 10 ms steps, and on until 10 s of real time have passed for a load over loopback. */
    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        var steps = 0
        while (!condition()) {
            // Both limits must be passed to fail: a condition never met throws at step 1001 if 10
            // s of wall time have gone by, else stepping goes on until they have.
            if (++steps > 1000 && System.currentTimeMillis() > deadline) throw AssertionError("not reached in 10 s")
            Host.pass(10)
        }
    }

    private fun ready() = until { player.playbackState == Player.STATE_READY }

    @After
    fun release() {
        // Cleared so the next test does not begin with fullscreen set.
        ExoFuncLib.hasFullscreen = false
        player.release()
    }

    @Test
    fun ownDrawablesOnBothLayoutsButtons() {
        start()
        // Called again after start with system drawables; page 1 is then selected, and both its
        // small layout and the fullscreen one must carry the given play and pause images.
        ExoFuncLib.createVideoPlayer(activity, android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause)
        pager.currentItem = 1
        for (layout in listOf(small(1), big)) {
            assertEquals(android.R.drawable.ic_media_play, shadowOf((layout.view(R.id.exo_play) as ImageView).drawable).createdFromResId)
            assertEquals(android.R.drawable.ic_media_pause, shadowOf((layout.view(R.id.exo_pause) as ImageView).drawable).createdFromResId)
        }
    }

    @Test
    fun initiateLoadsTheImageHidesPlayAndZeroesTimes() {
        start()
        val placeholders = listOf(small(), big).map { it.view(R.id.exo_placeholder) as ImageView }
        // The placeholders are filled asynchronously, so the test waits; 40 by 30 is the size it
        // expects from the resource image.
        until { placeholders.all { it.drawable != null } }
        for (placeholder in placeholders) {
            val bitmap = (placeholder.drawable as BitmapDrawable).bitmap
            assertEquals(40 to 30, bitmap.width to bitmap.height)
        }
        // Waits until the first post's duration shows, so that the reset to 00.00 on page 1 is a
        // real change.
        until { big.text(R.id.exo_duration) != "00.00" }
        // Selecting the page runs onPageSelected at once, so initiate has run while assignPlayer,
        // posted in show, has not; the checks below see that state.
        pager.currentItem = 1
        for (layout in listOf(small(1), big)) {
            assertFalse(layout.shows(R.id.exo_play))
            assertEquals("00.00" to "00.00", layout.text(R.id.exo_position) to layout.text(R.id.exo_duration))
        }
    }

    @Test
    fun assignPlayerShowsPlayPlaceholdersTitleAndPrepares() {
        start()
        // No stepping before these checks: the test expects start to have already run the posted
        // show(0) and assignPlayer.
        for (layout in listOf(small(), big)) assertTrue(layout.shows(R.id.exo_play) && layout.shows(R.id.exo_placeholder))
        assertEquals("First", big.text(R.id.videoBaşlıkTextView))
        ready()
        // The clip lasts about 6 s, with 100 ms of slack.
        assertEquals(6000.0, player.duration.toDouble(), 100.0)
    }

    @Test
    fun assignPlayerOverHttp() {
        // Port 0 lets the system choose a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/clip.mp4") { exchange ->
            val bytes = File("src/test/resources/clip.mp4").readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            start("http://127.0.0.1:${server.address.port}/clip.mp4")
            ready()
            assertEquals(6000.0, player.duration.toDouble(), 100.0)
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0)
        }
    }

    @Test
    fun playAndPauseSwitchBothLayouts() {
        start()
        ready()
        small().click(R.id.exo_play)
        assertTrue(player.playWhenReady)
        for (layout in listOf(small(), big)) {
            assertFalse(layout.shows(R.id.exo_play) || layout.shows(R.id.exo_placeholder))
            assertTrue(layout.shows(R.id.exo_pause))
        }
        // While playing, the small layout also hides exo_ll1, exo_ll2 and exo_karartı; pausing
        // shows them again.
        assertFalse(small().shows(R.id.exo_ll1) || small().shows(R.id.exo_ll2) || small().shows(R.id.exo_karartı))
        small().click(R.id.exo_pause)
        assertFalse(player.playWhenReady)
        for (layout in listOf(small(), big)) assertTrue(layout.shows(R.id.exo_play) && !layout.shows(R.id.exo_pause))
        assertTrue(small().shows(R.id.exo_ll1) && small().shows(R.id.exo_ll2) && small().shows(R.id.exo_karartı))
    }

    @Test
    fun tapTogglesControlsAndTitleOnlyInFullscreen() {
        start()
        for (expected in listOf(false, true)) {
            // The first tap hides the controls and the second shows them; the title layout stays
            // hidden outside fullscreen.
            small().performClick()
            assertEquals(expected, small().shows(R.id.exo_ll1) && small().shows(R.id.exo_ll2) && small().shows(R.id.exo_karartı))
            assertFalse(small().shows(R.id.başlıkConstraintLayout))
        }
        small().click(R.id.exo_fullscreen_button)
        // 100 ms for posted work of the switch to run before tapping.
        Host.pass(100)
        for (expected in listOf(false, true)) {
            big.performClick()
            // In fullscreen the controls and the title layout toggle together.
            assertEquals(expected, big.shows(R.id.exo_ll1) && big.shows(R.id.başlıkConstraintLayout))
        }
    }

    @Test
    fun dragOnSeekBarSeeksInProportion() {
        start()
        ready()
        val seekBar = small().view(R.id.exo_seek_bar) as SeekBar
        // A drag across the seek bar, from the window's root: the pager must leave it to the bar.
        val at = IntArray(2).also { seekBar.getLocationInWindow(it) }
        // From x+40 to x+160 there are 7 points 20 px apart: one down, 6 moves and an up.
        drag(activity.window.decorView, at[0] + 40, at[0] + 160, at[1] + seekBar.height / 2f)
        assertEquals(0, pager.currentItem)
        assertTrue(seekBar.progress > 0)
        // Long arithmetic, duration times progress over max: a 6000 ms clip at progress 250 of
        // 1000 would give 1500 ms.
        assertEquals(player.duration * seekBar.progress / seekBar.max, player.currentPosition)
        val position = player.currentPosition
        // Progress set from code is not a user change, so the test expects no seek.
        seekBar.progress = seekBar.max / 2
        assertEquals(position, player.currentPosition)
    }

    @Test
    fun timerFollowsPlaybackAndHidesControls() {
        start()
        ready()
        small().click(R.id.exo_play)
        // 1.5 s of playback, then a tap that shows the hidden controls.
        Host.pass(1500)
        small().performClick()
        val shown = SystemClock.uptimeMillis()
        until { !small().shows(R.id.exo_ll1) }
        // Hidden on the third tick in a row that finds them shown: 3 to 4 s after the tap.
        assertTrue(SystemClock.uptimeMillis() - shown in 3000..4100)
        small().click(R.id.exo_pause)
        // 1 s for the timer to update the text and the bar after pausing.
        Host.pass(1000)
        val position = player.currentPosition
        assertEquals(ExoFuncLib.textFromMilliseconds(position), small().text(R.id.exo_position))
        val seekBar = small().view(R.id.exo_seek_bar) as SeekBar
        assertEquals((position * seekBar.max / player.duration).toInt(), seekBar.progress)
        // 1.5 s, then at least 3 s until hidden, before the pause: over 3000 ms played.
        assertTrue(position > 3000)
    }

    @Test
    fun durationWhenReadyAndPauseAtTheEnd() {
        start()
        ready()
        // About 6000 ms shows as 00.06, minutes then seconds.
        for (layout in listOf(small(), big)) assertEquals("00.06", layout.text(R.id.exo_duration))
        small().click(R.id.exo_play)
        until { player.playbackState == Player.STATE_ENDED }
        // One more 10 ms step for the end to be handled on the main thread.
        Host.pass(10)
        assertFalse(player.playWhenReady)
        for (layout in listOf(small(), big)) assertTrue(layout.shows(R.id.exo_play))
    }

    @Test
    fun textureViewsKeepTheVideosRatio() {
        start()
        val video = 160f / 90f
        val textures = listOf(small(), big).map { it.view(R.id.videoTextureView) }
        until { player.videoSize.height > 0 }
        // The small layout is wider than the video, the fullscreen one narrower.
        assertEquals(video / (small().width.toFloat() / small().height), textures[0].scaleX, 0.001f)
        assertEquals(1f, textures[0].scaleY)
        assertEquals(1f, textures[1].scaleX)
        assertEquals(big.width.toFloat() / big.height / video, textures[1].scaleY, 0.001f)
    }

    @Test
    fun fullscreenInAndOut() {
        start()
        ready()
        small().click(R.id.exo_play)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val appBar = activity.findViewById<View>(R.id.app_bar)
        val ad = activity.findViewById<View>(R.id.adLayout)
        val flags = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN }
        small().click(R.id.exo_fullscreen_button)
        Host.pass(100)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))
        // The app bar is at index 1 among the drawer's children in fullscreen and at 3 after
        // leaving it.
        assertEquals(1, drawer.indexOfChild(appBar))
        assertEquals(View.GONE, ad.visibility)
        assertTrue(flags() != 0)
        assertEquals(0, pager.paddingTop)
        // Swipes must not change the page while in fullscreen.
        assertFalse(swipeChangesPage())
        assertTrue(big.shows(R.id.exo_pause) && big.visibility == View.VISIBLE && small().visibility == View.INVISIBLE)
        assertFalse(big.shows(R.id.exo_ll1) || big.shows(R.id.başlıkConstraintLayout))
        // In fullscreen the button shows the shrink image.
        assertEquals(R.drawable.ic_fullscreen_skrink, shadowOf((big.view(R.id.exo_fullscreen_button) as ImageView).drawable).createdFromResId)
        big.click(R.id.exo_fullscreen_button)
        Host.pass(100)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START))
        assertEquals(3, drawer.indexOfChild(appBar))
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals(0, flags())
        // Out of fullscreen the pager is padded down by the app bar layout's height.
        assertEquals(activity.findViewById<View>(R.id.appBarLayout).height, pager.paddingTop)
        assertTrue(big.visibility == View.INVISIBLE && small().visibility == View.VISIBLE)
        assertTrue(swipeChangesPage())
    }

    private fun swipeChangesPage(): Boolean {
        val before = pager.currentItem
        // From x 300 to 20 at mid height: 15 points, so 14 leftward moves, which page forward when
        // paging is on.
        drag(pager, 300, 20, pager.height / 2f)
        return pager.currentItem != before
    }

    /** A finger's drag on the view from x from to x to at y, 20 px a move, then 0.5 s. */
    private fun drag(view: View, from: Int, to: Int, y: Float) {
        // Each event is 1 ms after the last, so 20 px a move is a fast drag.
        var time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from.toFloat(), y, 0))
        for (x in IntProgression.fromClosedRange(from, to, if (to > from) 20 else -20).drop(1))
            view.dispatchTouchEvent(MotionEvent.obtain(time, ++time, MotionEvent.ACTION_MOVE, x.toFloat(), y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, ++time, MotionEvent.ACTION_UP, to.toFloat(), y, 0))
        // 0.5 s for any page change's scroll to settle.
        Host.pass(500)
    }

    @Test
    fun backInFullscreenMinimizes() {
        start()
        small().click(R.id.exo_fullscreen_button)
        // No time passes after the click: the test expects fullscreen to be set at once.
        assertTrue(ExoFuncLib.isFullscreen())
        activity.onBackPressed()
        // The first back leaves fullscreen and is taken; the second finishes the activity.
        assertFalse(activity.isFinishing || ExoFuncLib.isFullscreen())
        assertTrue(small().visibility == View.VISIBLE && big.visibility == View.INVISIBLE)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pausingTheActivityPausesTheVideo() {
        start()
        ready()
        small().click(R.id.exo_play)
        // Pausing reaches ExoFuncLib through onPause.
        controller.pause()
        assertFalse(player.playWhenReady)
        for (layout in listOf(small(), big)) assertTrue(layout.shows(R.id.exo_play))
        assertTrue(small().shows(R.id.exo_ll1))
    }

    @Test
    fun nextPageDropsAndAssignsThePlayer() {
        start()
        ready()
        small().click(R.id.exo_play)
        Host.pass(1000)
        pager.currentItem = 1
        // Right after the switch, the drop has left the player idle, with an empty timeline and
        // playWhenReady false.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertTrue(player.currentTimeline.isEmpty && !player.playWhenReady)
        // 10 ms runs the posted assignPlayer, which sets the second title.
        Host.pass(10)
        assertEquals("Second", big.text(R.id.videoBaşlıkTextView))
        ready()
        // The first page's timers and listeners are gone: its player stays as it was left.
        val left = small(0).text(R.id.exo_position) to small(0).shows(R.id.exo_play)
        small(1).click(R.id.exo_play)
        until { player.playbackState == Player.STATE_ENDED }
        Host.pass(10)
        assertEquals(left, small(0).text(R.id.exo_position) to small(0).shows(R.id.exo_play))
    }
}
