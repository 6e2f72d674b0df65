package bilginpro.com.bilginpro.superhaber

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet

/** The app's drawer layout, the root of the activity layout. */
class MyDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs)
