/*
 * Holds the supplierId argument and converts it to and from a Bundle under the "supplier_id" key,
 * which toBundle and fromBundle must keep identical.
 */
package com.prinelix.thehourdress.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class FragmentSuppliersSignatureArgs(
  val supplierId: String = "0"
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("supplier_id", this.supplierId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FragmentSuppliersSignatureArgs {
      bundle.classLoader = FragmentSuppliersSignatureArgs::class.java.classLoader
      val __supplierId : String
      // A missing key falls back to "0", but a key that is present with a null value throws
      // IllegalArgumentException.
      if (bundle.containsKey("supplier_id")) {
        __supplierId = bundle.getString("supplier_id") ?:
            throw IllegalArgumentException("Argument \"supplier_id\" is marked as non-null but was passed a null value.")
      } else {
        __supplierId = "0"
      }
      return FragmentSuppliersSignatureArgs(__supplierId)
    }
  }
}
