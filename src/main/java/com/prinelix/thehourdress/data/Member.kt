/*
 * Holds a member's contact and account fields, each defaulted, with status starting as Active and
 * CountryID as "1".
 */
package com.prinelix.thehourdress.data

data class Member(
    var id: String = "",
    var name: String = "",
    var mobile: String = "",
    var email: String = "",
    var address: String = "",
    var creationDate: String = "",
    val memberType: String = "",
    val status: String = "Active",
    val CountryID: String = "1"
) : MemberDetails() {
    /**
     * Replaces the data class's generated text with the name alone.
     */
    override fun toString(): String {
        return name
    }
}
