/*
 * Carries one member_id string argument between navigation destinations, packing it into a Bundle
 * with toBundle and rebuilding it with fromBundle, which uses "0" when the key is absent.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class FragmentSupplierBallanceArgs(
        val memberId: String = "0"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("member_id", this.memberId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentSupplierBallanceArgs {
            bundle.classLoader = FragmentSupplierBallanceArgs::class.java.classLoader
            val __memberId : String?
            if (bundle.containsKey("member_id")) {
              __memberId = bundle.getString("member_id")
              // A key that is present but holds null is rejected instead of defaulted, so only a
              // missing key yields "0".
              if (__memberId == null) {
                throw IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
              }
            } else {
              __memberId = "0"
            }
            return FragmentSupplierBallanceArgs(__memberId)
        }
    }
}
