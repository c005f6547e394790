/*
 * Lists the navigation actions open from this screen as companion functions, each forwarding its
 * arguments unchanged to the same-named NavGraphDirections function and returning its
 * NavDirections. The same eight actions, with the same defaults, appear in
 * FragmentSuppliersPaymentsByDateDirections and ViewPagerTasksFragmentDirections.
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

class FragmentSuppliersSignatureDirections private constructor() {
  companion object {
    fun actionToAddSignature(agreementId: String = "0"): NavDirections =
        NavGraphDirections.actionToAddSignature(agreementId)

    fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0"):
        NavDirections = NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

    /**
     * The three arguments are forwarded in the order paymentDate, memberId, currencyId. All are
     * Strings, so swapping two of them still compiles and sends the wrong values.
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
