/*
 * Gives this screen its navigation actions: each function in the companion object passes its
 * arguments unchanged to the function of the same name on NavGraphDirections and returns the
 * NavDirections it builds, ready for a NavController. The private constructor means the class is
 * only used through these functions.
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

class FragmentSuppliersPaymentsByDateDirections private constructor() {
  companion object {
    fun actionToAddSignature(agreementId: String = "0"): NavDirections =
        NavGraphDirections.actionToAddSignature(agreementId)

    fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0"):
        NavDirections = NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

    /**
     * Unlike the other id parameters, currencyId defaults to an empty string rather than "0", as
     * does paymentDate; only memberId defaults to "0" here.
     */
    fun actionSupplierPaymentDate(
      paymentDate: String = "",
      memberId: String = "0",
      currencyId: String = ""
    ): NavDirections = NavGraphDirections.actionSupplierPaymentDate(paymentDate, memberId,
        currencyId)

    fun actionSupplierMemberId(memberId: String = "0"): NavDirections =
        NavGraphDirections.actionSupplierMemberId(memberId)

    fun actionMemberDetailsMemberId(memberId: String = "0", calendarId: String = "0"): NavDirections
        = NavGraphDirections.actionMemberDetailsMemberId(memberId, calendarId)

    fun actionDressDetailsDressId(dressId: String = "0"): NavDirections =
        NavGraphDirections.actionDressDetailsDressId(dressId)

    fun actionSupplierSignature(supplierId: String = "0"): NavDirections =
        NavGraphDirections.actionSupplierSignature(supplierId)

    fun actionToCountryDialog(): NavDirections = NavGraphDirections.actionToCountryDialog()
  }
}
