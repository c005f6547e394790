/*
 * Fetches the member list from the given URL and feeds it into the fragment's members spinner. The
 * request is started inside the passed coroutine scope, and its response is handled in a callback
 * that first checks the fragment is still attached. On success the "Members" JSON array is parsed
 * into Member objects. These are appended to the caller's membersList behind a leading "All
 * Members" entry, and the spinner and progress bar are then updated on the UI thread. On a failed
 * request or an unparseable body the progress bar is hidden and the error is logged through
 * Utls.print.
 */
package com.prinelix.thehourdress.fragments

import android.view.View
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.prinelix.thehourdress.data.Member
import com.prinelix.thehourdress.utls.Utls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * membersList is appended to and never cleared here, so each call adds another placeholder and
 * another set of members to the same list.
 */
internal fun FragmentTasks.loadAllTaskMembers (scope: CoroutineScope, url: String, membersList: MutableList<Member>){
    scope.async {
        url.httpGet()
            .responseString { _, _, result ->
                // The user may have left the screen before the response arrived.
                if (!isAdded) return@responseString
                when (result) {
                    is Result.Failure -> {
                        requireActivity()
                            .runOnUiThread {
                                progressBar.visibility = View.GONE
                            }
                        val ex = result.getException()
                        Utls.print("error", ex.toString())
                    }
                    is Result.Success -> {
                        val json = result.get()
                        // A body of "-1" skips parsing entirely, so the list and the views are
                        // left as they were.
                        if (json.trim() != "-1") {
                            try {
                                isLoading = false
                                val jsonObj = JSONObject(json)
                                // getJSONArray throws when the "Members" key is missing, which
                                // sends control to the catch below.
                                val membersArray = jsonObj.getJSONArray("Members")
                                // Placeholder entry that selects every member
                                val allMembers =
                                    Member(name = "All Members")
                                // The placeholder is added before the loop, so it always sits
                                // ahead of this response's members, even when the array is empty.
                                membersList.add(allMembers)
                                for (i in 0 until membersArray.length()) {
                                    val obj = membersArray.getJSONObject(i)
                                    val id = obj.optString("ID")
                                    val fullName = obj.optString("FullName")
                                    val mobile = obj.optString("Mobile")
                                    val email = obj.optString("Email")
                                    val address = obj.optString("Address")
                                    val creationDate = obj.optString("CreationDate")
                                    val type = obj.optString("Type")
                                    val countryID = obj.optString("CountryID")
                                    // The status is fixed to "Active" whatever the JSON holds, and
                                    // optString turns any missing key into an empty string.
                                    val member = Member(
                                        id, fullName, mobile, email, address
                                        , creationDate, type, "Active", countryID
                                    )
                                    membersList.add(member)
                                }

                                requireActivity()
                                    .runOnUiThread {
                                        // The test uses the server's array length rather than
                                        // membersList.size, which is at least 1 because of the
                                        // placeholder; an empty array leaves one entry in the list
                                        // but still hides the spinner.
                                        if(membersArray.length()==0)
                                            membersSpinner.visibility= View.GONE
                                        else{
                                            membersSpinner.visibility= View.VISIBLE
                                            setupMembersSpinner(membersList)
                                        }
                                        progressBar.visibility = View.GONE
                                    }
                            } catch (e: Exception) {
                                // Members appended before the exception stay in membersList.
                                Utls.print("err", e.toString())
                                requireActivity()
                                    .runOnUiThread {
                                        progressBar.visibility = View.GONE
                                    }
                            }
                        }

                    }
                }
            }

    }

}
