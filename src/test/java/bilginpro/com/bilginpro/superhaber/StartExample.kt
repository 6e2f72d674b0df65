/*
 * Replays a scripted session: posts come from system properties, Host starts MainActivity, and
 * each step is run in turn, with a printed line of state after it. Every step first passes its
 * seconds with Host.pass, then acts, then passes 10 ms so that posted work runs before report
 * reads the layout that shows. A PNG of the window is written at the end.
 */
package bilginpro.com.bilginpro.superhaber

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.taldero.exoplayerproject.ExoFuncLib
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, run by the README's command: MainActivity with the posts of -Dposts
 * ("title|image link|video link;..."), then the steps of -Dsteps ("seconds action;...": the
 * seconds before it, then exo_play, exo_pause, exo_fullscreen_button, player, next, back, pause
 * or resume), printing the screen after each; at the end a screenshot of the window to -Dshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun run() {
        // "A|i|v;B|i|v" becomes six strings, three per post, in the order Host.start takes them.
        val posts = System.getProperty("posts").split(";").flatMap { it.split("|") }
        val controller = Host.start(*posts.toTypedArray())
        val activity = controller.get()
        report(activity, "start")
        for (step in System.getProperty("steps", "").split(";").filter { it.isNotBlank() }) {
            // "1.5 exo_play" gives seconds 1.5 and action exo_play; Host.pass(1500) then runs 150
            // steps, and anything under 10 ms runs none.
            val (seconds, action) = step.trim().split(" ")
            Host.pass((seconds.toDouble() * 1000).toLong())
            // Any other action is taken as a view id name and clicked in the layout that shows,
            // fullscreen or the current page's.
            when (action) {
                "next" -> activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).currentItem++
                "back" -> activity.onBackPressed()
                "pause" -> controller.pause()
                "resume" -> controller.resume()
                "player" -> Host.shown(activity).performClick()
                else -> Host.shown(activity).findViewById<View>(
                    activity.resources.getIdentifier(action, "id", activity.packageName)
                ).performClick()
            }
            Host.pass(10)
            report(activity, step)
        }
        val decor = activity.window.decorView
        // NATIVE graphics mode makes draw render real pixels into the bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File(System.getProperty("shot")).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun report(activity: MainActivity, step: String) {
        val layout = Host.shown(activity)
        val text = { id: Int -> layout.findViewById<TextView>(id).text }
        // isShown counts a view only when it and all its ancestors are visible.
        val visible = listOf(R.id.exo_placeholder, R.id.exo_play, R.id.exo_pause, R.id.exo_ll1, R.id.exo_ll2,
            R.id.exo_karartı, R.id.başlıkConstraintLayout).filter { layout.findViewById<View>(it).isShown }
            .joinToString(" ") { activity.resources.getResourceEntryName(it) }
        println("[$step] fullscreen ${ExoFuncLib.isFullscreen()}, finishing ${activity.isFinishing}, " +
            "page ${activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).currentItem}, " +
            "position ${text(R.id.exo_position)}, duration ${text(R.id.exo_duration)}, " +
            "title '${text(R.id.videoBaşlıkTextView)}', shown: $visible")
    }
}
