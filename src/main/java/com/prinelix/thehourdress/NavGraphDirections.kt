/*
 * Builds the navigation requests that screens hand to a NavController, one for each action id in
 * R.id. Each private data class pairs its action id with a Bundle of string arguments, and a fresh
 * Bundle is created on every getArguments call. The outer constructor and the nested classes are
 * private, so the companion's factory methods are the only way to get a request, and callers see
 * only NavDirections. Arguments that are left out fall back to "0" for ids and to "" for the date
 * and currency.
 */
package com.prinelix.thehourdress

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavGraphDirections private constructor() {
    /**
     * The agreement id travels under "agreement_id". As a data class, two requests built with the
     * same id compare equal.
     */
    private data class ActionToAddSignature(val agreementId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("agreement_id", this.agreementId)
            return result
        }

        override fun getActionId(): Int = R.id.action_to_add_signature
    }

    /**
     * For example, actionMemberDetailsToShowMore("3") puts section_id "3" and member_id "0" into
     * the Bundle, since only the first argument was given.
     */
    private data class ActionMemberDetailsToShowMore(val sectionId:String = "0",
       val memberId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("section_id", this.sectionId)
            result.putString("member_id", this.memberId)
            return result
        }

        override fun getActionId(): Int = R.id.action_member_details_to_show_more
    }

    /**
     * When left out, payment_date and currency_id arrive as empty strings while member_id arrives
     * as "0", so the receiving screen must handle both kinds of default.
     */
    private data class ActionSupplierPaymentDate(val paymentDate:String = "",
       val memberId:String = "0", val currencyId:String = "") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("payment_date", this.paymentDate)
            result.putString("member_id", this.memberId)
            result.putString("currency_id", this.currencyId)
            return result
        }

        override fun getActionId(): Int = R.id.action_supplier_payment_date
    }

    private data class ActionSupplierMemberId(val memberId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("member_id", this.memberId)
            return result
        }

        override fun getActionId(): Int = R.id.action_supplier_member_id
    }

    /**
     * Both keys are always written, so the destination reads calendar_id "0" when the caller
     * passes only a member id.
     */
    private data class ActionMemberDetailsMemberId(val memberId:String = "0",
       val calendarId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("member_id", this.memberId)
            result.putString("calendar_id", this.calendarId)
            return result
        }

        override fun getActionId(): Int = R.id.action_member_details_member_id
    }

    private data class ActionDressDetailsDressId(val dressId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("dress_id", this.dressId)
            return result
        }

        override fun getActionId(): Int = R.id.action_dress_details_dress_id
    }

    /**
     * Uses the "supplier_id" key, unlike the other supplier actions, which pass a member_id.
     */
    private data class ActionSupplierSignature(val supplierId:String = "0") : NavDirections {

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("supplier_id", this.supplierId)
            return result
        }

        override fun getActionId(): Int = R.id.action_supplier_signature
    }

    /**
     * The factory defaults match the class defaults, so calling a factory with no arguments gives
     * the same request as the class's own defaults.
     */
    companion object {
        fun actionToAddSignature(agreementId:String = "0"): NavDirections = ActionToAddSignature(agreementId)

        fun actionMemberDetailsToShowMore(sectionId:String = "0", memberId:String = "0"):
                NavDirections = ActionMemberDetailsToShowMore(sectionId, memberId)

        fun actionSupplierPaymentDate(paymentDate:String = "", memberId:String = "0",
            currencyId:String = ""): NavDirections = ActionSupplierPaymentDate(paymentDate,
            memberId, currencyId)

        fun actionSupplierMemberId(memberId:String = "0"): NavDirections =
                ActionSupplierMemberId(memberId)

        /**
         * Takes no arguments, so the destination receives an empty argument Bundle from this
         * action.
         */
        fun actionToCountryDialog(): NavDirections = ActionOnlyNavDirections(R.id.action_to_country_dialog)

        fun actionMemberDetailsMemberId(memberId:String = "0", calendarId:String = "0"):
                NavDirections = ActionMemberDetailsMemberId(memberId, calendarId)

        fun actionDressDetailsDressId(dressId:String = "0"): NavDirections =
                ActionDressDetailsDressId(dressId)

        fun actionSupplierSignature(supplierId:String = "0"): NavDirections =
                ActionSupplierSignature(supplierId)
    }
}
