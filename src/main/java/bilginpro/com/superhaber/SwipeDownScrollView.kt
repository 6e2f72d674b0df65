package bilginpro.com.superhaber

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

/** The scroll view of a detail page. */
class SwipeDownScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    companion object {
        /**
         * A touch that starts on the view reaches it instead of being taken by the scrolling
         * parents; with whole true a drag keeps reaching it too, else the parents may take a drag.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun viewButtonUyumlulaştır(view: View, whole: Boolean = false) {
            view.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_MOVE -> if (!whole) v.parent.requestDisallowInterceptTouchEvent(false)
                }
                false
            }
        }
    }
}
