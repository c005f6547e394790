/*
 * Holds a currency record with its rate stored as text; toString returns only Title, so an
 * instance shows as its title.
 */
package com.prinelix.thehourdress.data

data class Currency(var ID : Int = 0, var Language: Int = 0, var Title: String = "", var symbol: String = "", var rate: String = "", var Active: Int = 0, var Priority: Int = 0, var CreationDate: String = "") {
    override fun toString(): String {
        return Title
    }
}
