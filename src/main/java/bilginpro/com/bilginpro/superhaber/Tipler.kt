package bilginpro.com.bilginpro.superhaber

/** The app's data types. */
object Tipler {
    /** A post as the detail pages get it. */
    class ud6nizleme(val title: String, val imgLink: String, val videoLink: String)
}
