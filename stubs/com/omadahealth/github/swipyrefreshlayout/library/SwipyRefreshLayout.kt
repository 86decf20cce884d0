// Stands in for SwipyRefreshLayout (omadahealth): pull-to-refresh from the top or bottom of its child list.
package com.omadahealth.github.swipyrefreshlayout.library

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipyRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh(direction: SwipyRefreshLayoutDirection)
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnRefreshListener? = null
    private var refreshing = false
    private var downY = 0f
    private var pull: SwipyRefreshLayoutDirection? = null

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    // Starts a pull once the finger has moved past the touch slop towards an edge the child cannot scroll to.
    private fun track(ev: MotionEvent) {
        if (pull != null || refreshing) return
        val dy = ev.y - downY
        if (abs(dy) <= touchSlop) return
        val child = getChildAt(0)
        pull = when {
            dy > 0 && child?.canScrollVertically(-1) != true -> SwipyRefreshLayoutDirection.TOP
            dy < 0 && child?.canScrollVertically(1) != true -> SwipyRefreshLayoutDirection.BOTTOM
            else -> null
        }
    }

    // A down starts over, a move may start a pull, and an up or cancel ends it.
    private fun follow(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pull = null
            }
            MotionEvent.ACTION_MOVE -> track(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> pull = null
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        follow(ev)
        return pull != null
    }

    // A pull that ends with the finger lifted refreshes.
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val direction = pull
        follow(ev)
        if (ev.actionMasked == MotionEvent.ACTION_UP && direction != null && !refreshing) {
            refreshing = true
            listener?.onRefresh(direction)
        }
        return true
    }
}
