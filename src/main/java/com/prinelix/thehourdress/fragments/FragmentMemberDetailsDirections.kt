/*
 * Creates NavDirections by handing each argument straight to the matching NavGraphDirections
 * factory. With a private constructor, callers reach these factories only through the companion.
 * The class holds no state, and omitted ids become "0".
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

class FragmentMemberDetailsDirections private constructor() {
    companion object {
        fun actionToAddSignature(agreementId: String = "0"): NavDirections =
            NavGraphDirections.actionToAddSignature(agreementId)

        fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0"): NavDirections =
            NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

        /**
         * The two text parameters, paymentDate and currencyId, default to "" rather than "0". For
         * example, actionSupplierPaymentDate(memberId = "3") forwards ("", "3", "").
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
         * Forwards the action with no arguments.
         */
        fun actionToCountryDialog(): NavDirections = NavGraphDirections.actionToCountryDialog()
    }
}
