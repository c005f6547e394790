/*
 * Holds the dress_id navigation argument and converts it to and from a Bundle. A missing key falls
 * back to "0".
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class FragmentDressDetailsArgs(val dressId: String = "0") : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("dress_id", this.dressId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentDressDetailsArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.setClassLoader(FragmentDressDetailsArgs::class.java.classLoader)
            val __dressId : String
            if (bundle.containsKey("dress_id")) {
                // A dress_id key present with a null value throws instead of taking the "0"
                // default.
                __dressId = bundle.getString("dress_id") ?:
                        throw IllegalArgumentException("Argument \"dress_id\" is marked as non-null but was passed a null value.")
            } else {
                __dressId = "0"
            }
            return FragmentDressDetailsArgs(__dressId)
        }
    }
}
