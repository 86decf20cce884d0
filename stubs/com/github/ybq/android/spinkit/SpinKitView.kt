// Stands in for SpinKitView (com.github.ybq.android.spinkit): an animated spinner, here a plain ProgressBar.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
