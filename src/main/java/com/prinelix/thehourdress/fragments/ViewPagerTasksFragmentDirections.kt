/*
 * Supplies the navigation actions for this screen through companion functions that forward every
 * argument unchanged to NavGraphDirections and return the NavDirections produced. Defaults match
 * the other Directions classes: "0" for most ids, an empty string for paymentDate and currencyId,
 * and no parameters for the country dialog.
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

class ViewPagerTasksFragmentDirections private constructor() {
  companion object {
    fun actionToAddSignature(agreementId: String = "0"): NavDirections =
        NavGraphDirections.actionToAddSignature(agreementId)

    fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0"):
        NavDirections = NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

    fun actionSupplierPaymentDate(
      paymentDate: String = "",
      memberId: String = "0",
      currencyId: String = ""
    ): NavDirections = NavGraphDirections.actionSupplierPaymentDate(paymentDate, memberId,
        currencyId)

    fun actionSupplierMemberId(memberId: String = "0"): NavDirections =
        NavGraphDirections.actionSupplierMemberId(memberId)

    /**
     * memberId and calendarId are both Strings, so passing them in the wrong order still compiles;
     * keep memberId first.
     */
    fun actionMemberDetailsMemberId(memberId: String = "0", calendarId: String = "0"): NavDirections
        = NavGraphDirections.actionMemberDetailsMemberId(memberId, calendarId)

    fun actionDressDetailsDressId(dressId: String = "0"): NavDirections =
        NavGraphDirections.actionDressDetailsDressId(dressId)

    fun actionSupplierSignature(supplierId: String = "0"): NavDirections =
        NavGraphDirections.actionSupplierSignature(supplierId)

    fun actionToCountryDialog(): NavDirections = NavGraphDirections.actionToCountryDialog()
  }
}
