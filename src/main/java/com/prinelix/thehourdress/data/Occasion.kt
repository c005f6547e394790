package com.prinelix.thehourdress.data

/**
 * Defaults allow a no-argument instance: ID 0, blank title.
 */
data class Occasion(
    var ID: Int = 0,
    var title: String = ""
)
