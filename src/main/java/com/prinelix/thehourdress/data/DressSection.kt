package com.prinelix.thehourdress.data

/**
 * Equality and copy compare only dresstList and sectionTitle, never inherited MemberDetails state.
 */
data class DressSection (var dresstList: List<Dress>, var  sectionTitle: String): MemberDetails() {

}
