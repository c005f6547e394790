package com.prinelix.thehourdress.data

/**
 * Equality and copy compare only dressList and sectionTitle, never inherited MemberDetails state.
 */
data class DressSection (var dressList: List<Dress>, var  sectionTitle: String): MemberDetails() {

}
