/*
 * Carries a section id and a member id for a destination and maps them to and from a Bundle under
 * "section_id" and "member_id". toBundle stores both strings. fromBundle reads each one,
 * defaulting to "0" when its key is absent.
 */
package com.prinelix.thehourdress.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavArgs

data class FragmentShowMoreArgs(
    val sectionId: String = "0",
    val memberId: String = "0"
) : NavArgs {
    @SuppressLint("VisibleForTests")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("section_id", this.sectionId)
        result.putString("member_id", this.memberId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentShowMoreArgs {
            bundle.classLoader = FragmentShowMoreArgs::class.java.classLoader
            val __sectionId : String
            // If the key is absent, the value becomes "0". If the key is present with a null
            // value, IllegalArgumentException is thrown. For example, {"section_id": null} fails,
            // while {} gives "0".
            if (bundle.containsKey("section_id")) {
                __sectionId = bundle.getString("section_id") ?: throw
                IllegalArgumentException(
                    "Argument \"section_id\" is marked as non-null but was passed a null value.")
            } else {
                __sectionId = "0"
            }
            val __memberId : String
            // Follows the same absent-versus-null rule as section_id.
            if (bundle.containsKey("member_id")) {
                __memberId = bundle.getString("member_id") ?: throw
                IllegalArgumentException("Argument \"member_id\" is marked as non-null but was passed a null value.")
            } else {
                __memberId = "0"
            }
            return FragmentShowMoreArgs(__sectionId, __memberId)
        }
    }
}
