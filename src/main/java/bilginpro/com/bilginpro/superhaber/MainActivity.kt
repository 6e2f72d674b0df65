/*
 * Shows posts as the pages of a pager and moves the one player held by ExoFuncLib to the selected
 * page. onCreate builds the posts from the Intent, creates the player, and sets an adapter whose
 * pages carry their position as a tag. show later finds a page's small player layout through that
 * tag. Each page change drops the player before show initiates the layouts and posts assignPlayer.
 * Pause and back go to ExoFuncLib, which may take back to leave fullscreen.
 */
package bilginpro.com.bilginpro.superhaber

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.taldero.exoplayerproject.ExoFuncLib

/** Shows the posts of its Intent ("posts": title, image link and video link each), a page a post. */
class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate to the most recently created activity.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var activity: MainActivity
    }

    private lateinit var posts: List<Tipler.Onizleme>
    private lateinit var pager: DetaylarViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        setContentView(R.layout.activity_main)
        ExoFuncLib.createVideoPlayer(this)
        // Each three strings make one post, in title, image link, video link order: six strings
        // give two posts, and a missing extra gives none.
        posts = intent.getStringArrayExtra("posts").orEmpty().toList().chunked(3)
            .map { Tipler.Onizleme(it[0], it[1], it[2]) }
        pager = findViewById(R.id.detaylarViewPager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = posts.size
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = layoutInflater.inflate(R.layout.page, container, false)
                // The tag is how show and the tests find the page for a position.
                page.tag = position
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Dropped first, so the previous page no longer holds the player when show hands
                // it on.
                ExoFuncLib.dropPlayer()
                show(position)
            }
        })
        // Posted, so the first page exists and is measured.
        if (posts.isNotEmpty()) pager.post { show(0) }
    }

    /**
     * Prepares the post's layouts, then gives it the player. That is posted: a page that the pager
     * has just added is laid out first.
     */
    private fun show(position: Int) {
        val post = posts[position]
        val small = pager.findViewWithTag<View>(position).findViewById<ViewGroup>(R.id.smallPlayer)
        val big = findViewById<ViewGroup>(R.id.fullscreenPlayer)
        ExoFuncLib.initiate(this, big, small, post.imgLink)
        small.post { ExoFuncLib.assignPlayer(this, post.videoLink, small, big, post) }
    }

    fun setDrawerLocked(locked: Boolean) {
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
            if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    override fun onPause() {
        super.onPause()
        ExoFuncLib.notifyActivityPaused()
    }

    override fun onBackPressed() {
        // The call returns true when it left fullscreen; only otherwise does back do its default.
        if (!ExoFuncLib.minimizeIfHasFullscreenPlayer()) super.onBackPressed()
    }
}
