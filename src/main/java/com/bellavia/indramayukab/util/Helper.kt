/*
 * Holds process-wide mutable state shared through a single object.
 */
package com.bellavia.indramayukab.util

import java.util.ArrayList

object Helper {
    var harusUpdate = false
    var facesModel: ArrayList<Pair<String, FloatArray>>? = null
}
