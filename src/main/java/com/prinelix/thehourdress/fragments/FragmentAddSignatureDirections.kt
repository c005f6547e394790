/*
 * Builds the navigation actions available from the add-signature screen. Every function forwards
 * to the matching global action in NavGraphDirections and passes its arguments through unchanged.
 */
package com.prinelix.thehourdress.fragments

import com.prinelix.thehourdress.NavGraphDirections

/**
 * The private constructor leaves only the companion functions, so no instance is ever created.
 */
class FragmentAddSignatureDirections private constructor() {
    companion object {
        /**
         * Callers may omit any argument. IDs then default to "0", while paymentDate and currencyId
         * default to an empty string.
         */
        fun actionToAddSignature(agreementId: String = "0") =
                NavGraphDirections.actionToAddSignature(agreementId)

        fun actionMemberDetailsToShowMore(sectionId: String = "0", memberId: String = "0") =
                NavGraphDirections.actionMemberDetailsToShowMore(
                        sectionId,
                        memberId
                )

        fun actionSupplierPaymentDate(paymentDate: String = "", memberId: String = "0",
                currencyId: String = "") = NavGraphDirections.actionSupplierPaymentDate(paymentDate,
                memberId, currencyId)

        fun actionSupplierMemberId(memberId: String = "0") =
                NavGraphDirections.actionSupplierMemberId(memberId)

        fun actionMemberDetailsMemberId(memberId: String = "0", calendarId: String = "0") =
                NavGraphDirections.actionMemberDetailsMemberId(
                        memberId,
                        calendarId
                )

        fun actionDressDetailsDressId(dressId: String = "0") =
                NavGraphDirections.actionDressDetailsDressId(dressId)

        fun actionSupplierSignature(supplierId: String = "0") =
                NavGraphDirections.actionSupplierSignature(supplierId)

        /**
         * This is the only action here that takes no arguments.
         */
        fun actionToCountryDialog() = NavGraphDirections.actionToCountryDialog()
    }
}
