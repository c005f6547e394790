/*
 * Holds a member id and a calendar id for a destination and converts them to and from a Bundle
 * under the keys "member_id" and "calendar_id". toBundle always writes both values. fromBundle
 * reads them back and uses "0" for a missing key, so a round trip returns an equal instance.
 */
package com.prinelix.thehourdress.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavArgs

data class FragmentMemberDetailsArgs(
    val memberId: String = "0",
    val calendarId: String = "0"
) : NavArgs {
    @SuppressLint("VisibleForTests")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("member_id", this.memberId)
        result.putString("calendar_id", this.calendarId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentMemberDetailsArgs {
            bundle.classLoader = FragmentMemberDetailsArgs::class.java.classLoader
            val __memberId : String
            // A missing key falls back to "0". A key that is present but maps to null throws
            // IllegalArgumentException instead of falling back. For example, {} gives "0", but
            // {"member_id": null} fails.
            if (bundle.containsKey("member_id")) {
                __memberId = bundle.getString("member_id") ?: throw IllegalArgumentException(
                    "Argument \"member_id\" is marked as non-null but was passed a null value.")
            } else {
                __memberId = "0"
            }
            val __calendarId : String
            // Follows the same rule as member_id: an absent key gives "0", and an explicit null
            // throws.
            if (bundle.containsKey("calendar_id")) {
                __calendarId = bundle.getString("calendar_id") ?: throw IllegalArgumentException(
                    "Argument \"calendar_id\" is marked as non-null but was passed a null value.")
            } else {
                __calendarId = "0"
            }
            return FragmentMemberDetailsArgs(__memberId, __calendarId)
        }
    }
}
