package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

/**
 * This class has no state, and the private constructor leaves only the companion functions. Every
 * action forwards straight to NavGraphDirections, so the defaults here must stay in line with the
 * args classes: "0" for ids, and empty for the payment date and currency.
 */
class FragmentSupplierBallanceDirections private constructor() {
    /**
     * Every parameter is a String passed on by position, so reordering parameters would not cause
     * a compile error. The values would silently land on the wrong argument names.
     */
    companion object {
        /**
         * @param agreementId  DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionToAddSignature(agreementId: String = "0"): NavDirections =
            NavGraphDirections.actionToAddSignature(agreementId)

        /**
         * @param memberId DEFAULT: 0
         * @param sectionId DEFAULT: "0"
         * Works with [NavGraphDirections]
         */
        fun actionMemberDetailsToShowMore(
            sectionId: String = "0",
            memberId: String = "0"
        ): NavDirections = NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

        /**
         * @param paymentDate DEFAULT: ""
         * @param currencyId DEFAULT: ""
         * @param memberId DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionSupplierPaymentDate(
            paymentDate: String = "",
            memberId: String = "0",
            currencyId: String = ""
        ): NavDirections = NavGraphDirections.actionSupplierPaymentDate(paymentDate, memberId, currencyId)

        /**
         * @param memberId DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionSupplierMemberId(memberId: String = "0"): NavDirections =
            NavGraphDirections.actionSupplierMemberId(memberId)

        /**
         * @param calendarId DEFAULT: 0
         * @param memberId DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionMemberDetailsMemberId(memberId: String = "0", calendarId: String = "0"): NavDirections =
            NavGraphDirections.actionMemberDetailsMemberId(memberId, calendarId)

        /**
         * @param dressId DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionDressDetailsDressId(dressId: String = "0"): NavDirections =
            NavGraphDirections.actionDressDetailsDressId(dressId)

        /**
         * @param supplierId DEFAULT: 0
         * Works with [NavGraphDirections]
         */
        fun actionSupplierSignature(supplierId: String = "0"): NavDirections =
            NavGraphDirections.actionSupplierSignature(supplierId)
        /**
         * Works with [NavGraphDirections]
         */
        fun actionToCountryDialog(): NavDirections = NavGraphDirections.actionToCountryDialog()
    }
}
