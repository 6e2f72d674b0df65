package bilginpro.com.bilginpro.superhaber

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
import android.media.MediaFormat
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.taldero.exoplayerproject.ExoFuncLib
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/**
 * The host's part, which a device has and Robolectric lacks: time passing in lockstep with the
 * player's thread, a surface for each TextureView and an H.264 decoder (Robolectric's fake one).
 */
object Host {
    /** Starts MainActivity with the posts: title, image link and video link each. */
    fun start(vararg posts: String): ActivityController<MainActivity> {
        MediaCodecUtil.clearDecoderInfoCache()
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("fake.avc").setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                    .setColorFormats(intArrayOf(COLOR_FormatYUV420Flexible)).build()
            ).build()
        )
        ShadowMediaCodec.addDecoder("fake.avc", ShadowMediaCodec.CodecConfig(100_000, 100) { _, _ -> })
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("posts", posts)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val decor = controller.get().window.decorView
        decor.viewTreeObserver.addOnGlobalLayoutListener { giveSurfaces(decor) }
        return controller.start().postCreate(null).resume().visible()
    }

    private fun giveSurfaces(view: View) {
        if (view is TextureView && !view.isAvailable) view.setSurfaceTexture(SurfaceTexture(0))
        if (view is ViewGroup) for (i in 0 until view.childCount) giveSurfaces(view.getChildAt(i))
    }

    /** Lets the milliseconds pass, 10 ms a step, on the main thread and the player's. */
    fun pass(milliseconds: Long) {
        val main = shadowOf(Looper.getMainLooper())
        repeat((milliseconds / 10).toInt()) {
            main.idleFor(Duration.ofMillis(10))
            shadowOf(ExoFuncLib.player.playbackLooper).idle()
            main.idle()
        }
    }

    /** The player layout that shows: the fullscreen one, or the current page's. */
    fun shown(activity: MainActivity): ViewGroup {
        if (ExoFuncLib.isFullscreen()) return activity.findViewById(R.id.fullscreenPlayer)
        return small(activity, activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).currentItem)
    }

    /** The small player layout of the page. */
    fun small(activity: MainActivity, page: Int): ViewGroup =
        activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).findViewWithTag<View>(page).findViewById(R.id.smallPlayer)
}
