/*
 * Builds the navigation actions available from the appointments screen. actionMembersToSuppliers
 * is the only one built locally, as an action with no arguments. The rest forward to the matching
 * global actions in NavGraphDirections.
 */
package com.prinelix.thehourdress.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.prinelix.thehourdress.NavGraphDirections
import com.prinelix.thehourdress.R

/**
 * The private constructor keeps the class as a holder for companion functions only.
 */
class FragmentAppointmentsDirections private constructor() {
    companion object {
        /**
         * ActionOnlyNavDirections carries just the action ID, so the destination gets an empty
         * argument bundle.
         */
        fun actionMembersToSuppliers(): NavDirections = ActionOnlyNavDirections(R.id.action_members_to_suppliers)

        /**
         * The global actions below keep the defaults used elsewhere: "0" for IDs and an empty
         * string for paymentDate and currencyId.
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

        fun actionToCountryDialog() = NavGraphDirections.actionToCountryDialog()
    }
}
