package pics.phocus.ui

import android.content.Context
import android.support.v7.widget.RecyclerView

/**
 * The gallery's grid.
 */
class CustomRecyclerView(context: Context) : RecyclerView(context)
