/*
 * Checks the edges that the jobs depend on: the time text at its bounds, pause and back with no
 * layout set up, a video height of zero, and links Indirici cannot show. Each test that starts the
 * activity releases the player itself.
 */
package bilginpro.com.bilginpro.superhaber

import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.taldero.exoplayerproject.ExoFuncLib
import com.taldero.exoplayerproject.ExoFuncLib.Companion.player
import com.taldero.exoplayerproject.ExoFuncLib.Companion.textFromMilliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val clip = File("src/test/resources/clip.mp4").toURI().toString()

    @Test
    fun textFromMillisecondsAtItsEdges() {
        // Minutes and seconds, both floored: 999 ms is 0 s, 754000 ms is 12 min 34 s, and 7500000
        // ms is 125 min, so minutes may take more than two digits.
        assertEquals("00.00", textFromMilliseconds(999))
        assertEquals("00.09", textFromMilliseconds(9000))
        assertEquals("01.00", textFromMilliseconds(60000))
        assertEquals("12.34", textFromMilliseconds(754000))
        assertEquals("125.00", textFromMilliseconds(7500000))
    }

    @Test
    fun withNoLayoutSetUpPauseAndBackChangeNothing() {
        // With initialized false and no posts, show never runs, so no layout gets the player.
        ExoFuncLib.initialized = false
        val controller = Host.start()
        player.playWhenReady = true
        controller.pause()
        // The test expects the pause to leave playWhenReady as it was.
        assertTrue(player.playWhenReady)
        assertFalse(ExoFuncLib.minimizeIfHasFullscreenPlayer())
        player.release()
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun videoSizeWithHeightZeroKeepsTheScale() {
        val activity = Host.start("First", File("src/test/resources/image.png").toURI().toString(), clip).get()
        Host.pass(10)
        val texture = Host.shown(activity).findViewById<View>(R.id.videoTextureView)
        val scale = texture.scaleX to texture.scaleY
        // The private listener collection is read by reflection so a height 0 size event can be
        // sent without a real video.
        val field = SimpleExoPlayer::class.java.getDeclaredField("videoListeners").apply { isAccessible = true }
        for (listener in field.get(player) as Collection<VideoListener>) listener.onVideoSizeChanged(160, 0, 0, 1f)
        assertEquals(scale, texture.scaleX to texture.scaleY)
        player.release()
    }

    @Test
    fun resimYükleLogsALinkItCannotShow() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: no bitmap from a video
        for (link in listOf("file:/nonexistent.png", clip)) {
            val view = ImageView(RuntimeEnvironment.getApplication())
            Indirici.resimYükle(link, view, null, false, true, "RulesTest")
            // Waits up to 500 × 10 ms = 5 s for the background thread to log.
            repeat(500) { if (ShadowLog.getLogsForTag("Indirici").none { it.msg.contains(link) }) Thread.sleep(10) }
            assertTrue(ShadowLog.getLogsForTag("Indirici").any { it.msg == "RulesTest could not load $link" })
            // Runs any posted setImageBitmap before checking that none was set.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(view.drawable)
        }
    }
}
