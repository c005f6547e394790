/*
 * Holds a country record whose toString returns only the name, instead of the data class's full
 * field listing.
 */
package com.prinelix.thehourdress.data

data class Country(var ID : String = "", var name: String = "", var CreationDate: String = "") {
    override fun toString(): String {
        return name
    }
}
