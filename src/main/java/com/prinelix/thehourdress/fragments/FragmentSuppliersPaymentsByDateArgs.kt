/*
 * Holds three string navigation arguments, payment_date, member_id and currency_id, and converts
 * them to and from a Bundle under those keys. fromBundle reads each key on its own and uses the
 * constructor defaults ("", "0", "") for missing keys. So toBundle followed by fromBundle gives
 * back an equal object.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class FragmentSuppliersPaymentsByDateArgs(
    val paymentDate: String = "",
    val memberId: String = "0",
    val currencyId: String = ""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("payment_date", this.paymentDate)
        result.putString("member_id", this.memberId)
        result.putString("currency_id", this.currencyId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentSuppliersPaymentsByDateArgs {
            bundle.classLoader = FragmentSuppliersPaymentsByDateArgs::class.java.classLoader
            val __paymentDate : String?
            if (bundle.containsKey("payment_date")) {
              __paymentDate = bundle.getString("payment_date")
              // A key that is present but mapped to null throws IllegalArgumentException rather
              // than falling back to the default. For example, a bundle holding a null
              // payment_date fails here before member_id is even looked at.
              if (__paymentDate == null) {
                throw IllegalArgumentException("Argument \"payment_date\" is marked as non-null but was passed a null value.")
              }
            } else {
              __paymentDate = ""
            }
            val __memberId : String?
            if (bundle.containsKey("member_id")) {
              __memberId = bundle.getString("member_id")
              if (__memberId == null) {
                throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
              }
            } else {
              // A missing member_id becomes "0", while the other two keys default to empty
              // strings, matching the constructor defaults.
              __memberId = "0"
            }
            val __currencyId : String?
            if (bundle.containsKey("currency_id")) {
              __currencyId = bundle.getString("currency_id")
              if (__currencyId == null) {
                throw IllegalArgumentException("Argument \"currency_id\" is marked as non-null but was passed a null value.")
              }
            } else {
              __currencyId = ""
            }
            return FragmentSuppliersPaymentsByDateArgs(__paymentDate, __memberId, __currencyId)
        }
    }
}
