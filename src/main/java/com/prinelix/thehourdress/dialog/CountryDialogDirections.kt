/*
 * Builds NavDirections for navigation actions used around the country dialog. One function returns
 * an action-only direction that opens the dialog. The others forward their arguments to the
 * matching global actions in NavGraphDirections. The private constructor leaves the companion
 * functions as the only entry points.
 */
package com.prinelix.thehourdress.dialog

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.prinelix.thehourdress.NavGraphDirections
import com.prinelix.thehourdress.R

class CountryDialogDirections private constructor() {
    companion object {
        /**
         * Carries no arguments, only the action id.
         */
        fun actionToCountryDialog(): NavDirections =
                ActionOnlyNavDirections(R.id.action_to_country_dialog)

        /**
         * When the caller omits the id, the default "0" is forwarded unchanged. The other id
         * parameters below follow the same rule.
         */
        fun actionToAddSignature(
            agreementId: String = "0"
        ): NavDirections = NavGraphDirections.actionToAddSignature(agreementId)

        fun actionMemberDetailsToShowMore(
            sectionId: String = "0",
            memberId: String = "0"
        ): NavDirections = NavGraphDirections.actionMemberDetailsToShowMore(sectionId, memberId)

        /**
         * Only memberId defaults to "0". The date and currency arguments default to empty strings
         * and are forwarded as given.
         */
        fun actionSupplierPaymentDate(
            paymentDate: String = "",
            memberId: String = "0",
            currencyId: String = ""
        ): NavDirections = NavGraphDirections.actionSupplierPaymentDate(paymentDate, memberId,
                currencyId)

        fun actionSupplierMemberId(memberId: String = "0"): NavDirections =
                NavGraphDirections.actionSupplierMemberId(memberId)

        fun actionMemberDetailsMemberId(
            memberId: String = "0",
            calendarId: String = "0"
        ): NavDirections = NavGraphDirections.actionMemberDetailsMemberId(memberId, calendarId)

        fun actionDressDetailsDressId(dressId: String = "0"): NavDirections =
                NavGraphDirections.actionDressDetailsDressId(dressId)

        fun actionSupplierSignature(supplierId: String = "0"): NavDirections =
                NavGraphDirections.actionSupplierSignature(supplierId)
    }
}
