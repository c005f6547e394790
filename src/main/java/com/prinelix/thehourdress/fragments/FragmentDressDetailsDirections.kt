/*
 * Builds NavDirections for navigation actions by passing each argument unchanged to the same-named
 * factory on NavGraphDirections. The private constructor leaves the companion object as the only
 * way in, and no state is kept between calls. Ids left out default to "0".
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

class FragmentDressDetailsDirections private constructor() {
    companion object {
        fun actionToAddSignature(agreementId: String = "0"): NavDirections =
            NavGraphDirections.actionToAddSignature(agreementId)

        fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0"): NavDirections =
            NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

        /**
         * Unlike the id parameters, paymentDate and currencyId default to an empty string. A call
         * with only memberId = "7" therefore forwards ("", "7", "").
         */
        fun actionSupplierPaymentDate(
            paymentDate: String = "",
            memberId: String = "0",
            currencyId: String = ""
        ): NavDirections = NavGraphDirections.actionSupplierPaymentDate(paymentDate, memberId, currencyId)

        fun actionSupplierMemberId(memberId: String = "0"): NavDirections =
            NavGraphDirections.actionSupplierMemberId(memberId)

        fun actionMemberDetailsMemberId(memberId: String = "0", calendarId: String = "0"): NavDirections =
            NavGraphDirections.actionMemberDetailsMemberId(memberId, calendarId)

        fun actionDressDetailsDressId(dressId: String = "0"): NavDirections =
            NavGraphDirections.actionDressDetailsDressId(dressId)

        fun actionSupplierSignature(supplierId: String = "0"): NavDirections =
            NavGraphDirections.actionSupplierSignature(supplierId)

        /**
         * Takes no arguments, so the action carries nothing.
         */
        fun actionToCountryDialog(): NavDirections = NavGraphDirections.actionToCountryDialog()
    }
}
