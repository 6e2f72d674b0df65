package bilginpro.com.bilginpro.superhaber

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launchesWithItsViews() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.drawer_layout, R.id.app_bar, R.id.appBarLayout, R.id.adLayout, R.id.detaylarViewPager,
            R.id.videoTextureView, R.id.exo_placeholder, R.id.exo_play, R.id.exo_pause, R.id.exo_ll1, R.id.exo_ll2,
            R.id.exo_duration, R.id.exo_position, R.id.exo_seek_bar, R.id.exo_karartı, R.id.başlıkConstraintLayout,
            R.id.videoBaşlıkTextView, R.id.exo_fullscreen_button)) assertNotNull(activity.findViewById(id))
    }
}
