package bilginpro.com.bilginpro.superhaber

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import java.io.IOException
import java.net.URL

/** Loads images from links. */
object Indirici {
    /** Loads the image at the link (file: or http:) off the main thread and shows it in imageView. */
    fun resimYükle(link: String, imageView: ImageView, extra: Any?, flag1: Boolean, flag2: Boolean, caller: String) {
        Thread {
            try {
                val bitmap = URL(link).openStream().use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("not an image")
                imageView.post { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                Log.e("Indirici", "$caller could not load $link", e)
            }
        }.start()
    }
}
