package com.prinelix.thehourdress.fragments

import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections

/**
 * The private constructor blocks instances, so only the companion functions are used. Each one
 * passes its arguments unchanged to NavGraphDirections, so this screen reaches the same graph-wide
 * actions as the other screens.
 */
class FragmentShowMoreDirections private constructor() {
    /**
     * Arguments are passed on by position and are all Strings. If two parameters here are swapped,
     * the code still compiles but sends each value to the wrong argument without any error.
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
