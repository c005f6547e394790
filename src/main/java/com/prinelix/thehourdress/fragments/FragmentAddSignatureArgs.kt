/*
 * Holds the agreement_id navigation argument and converts it to and from a Bundle. A missing key
 * falls back to "0".
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class FragmentAddSignatureArgs(val agreementId: String = "0") : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("agreement_id", this.agreementId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentAddSignatureArgs {
            // Sets the class loader before reading, so values are unpacked with this app's
            // classes.
            bundle.setClassLoader(FragmentAddSignatureArgs::class.java.classLoader)
            val __agreementId : String
            if (bundle.containsKey("agreement_id")) {
                // A key that is present but holds null is rejected, not defaulted. Only an absent
                // key yields "0".
                __agreementId = bundle.getString("agreement_id") ?:
                        throw IllegalArgumentException("Argument \"agreement_id\" is marked as non-null but was passed a null value.")
            } else {
                __agreementId = "0"
            }
            return FragmentAddSignatureArgs(__agreementId)
        }
    }
}
