package bilginpro.com.bilginpro.superhaber

/** The app's settings. */
object ThisApp {
    /** The detail pages show the app bar. */
    val bar_in_details = true
}
