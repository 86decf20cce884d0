// Stands in for SwipyRefreshLayoutDirection (omadahealth SwipyRefreshLayout): the edge a refresh was pulled from.
package com.omadahealth.github.swipyrefreshlayout.library

enum class SwipyRefreshLayoutDirection { TOP, BOTTOM }
