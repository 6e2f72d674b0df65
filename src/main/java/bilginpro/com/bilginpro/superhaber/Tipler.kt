package bilginpro.com.bilginpro.superhaber

/** The app's data types. */
object Tipler {
    /** A post as the detail pages get it. */
    class Onizleme(val title: String, val imgLink: String, val videoLink: String)
}
