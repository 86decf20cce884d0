package com.bellavia.indramayukab.util

/**
 * The face-record labels kept in a CtrRecognizer folder; path is that folder, ending in a separator.
 */
class Labels(val path: String)
