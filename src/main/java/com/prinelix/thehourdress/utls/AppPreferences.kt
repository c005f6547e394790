/*
 * Keeps a few member and display settings in one private SharedPreferences file and exposes them
 * as read-write properties. Each key sits in a top-level pair of key name and default, so a getter
 * returns the default until a value is first written. init must run first, and every setter goes
 * through the private edit helper.
 */
package com.prinelix.thehourdress.utls

import android.content.Context
import android.content.SharedPreferences

/**
 * The first part is the stored key and the second is what the getter returns when the key is
 * absent, e.g. memberID reads "0" on a fresh install.
 */
private val Member_ID = "member_id" to "0"
private val Country_ID = "country_id" to "1"
private val Member_Type = "member_type" to ""
private val ShowSignature = "show_signature" to "0"
private val ShowPaymentSignature = "show_payment_signature" to "0"
private val currencyUSD = "currency_usd" to false
private val Currency_ID = "currencyID" to ""

private const val MODE = Context.MODE_PRIVATE
private const val NAME = "SpinKotlin"

object AppPreferences {

    /**
     * This is assigned only in init, so touching any property before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    // runs the given changes on a new editor and applies them
    private fun SharedPreferences.edit(operation:   SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        editor.operation()
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter right after a setter already sees the new value.
        editor.apply()
    }

    var memberID: String?
        get() = preferences.getString(Member_ID.first, Member_ID.second)
        set(value) = preferences.edit {
            putString(Member_ID.first, value)
        }

    var memberType: String?
        get() = preferences.getString(Member_Type.first, Member_Type.second)
        set(value) = preferences.edit {
            putString(Member_Type.first, value)
        }

    var showSignature: String?
        get() = preferences.getString(ShowSignature.first, ShowSignature.second)
        set(value) = preferences.edit {
            putString(ShowSignature.first, value)
        }

    var showPaymentSignature: String?
        get() = preferences.getString(ShowPaymentSignature.first, ShowPaymentSignature.second)
        set(value) = preferences.edit {
            putString(ShowPaymentSignature.first, value)
        }


    var currencyInUSD: Boolean?
        get() = preferences.getBoolean(currencyUSD.first, currencyUSD.second)
        set(value) = preferences.edit {
            // A null value becomes the string "null", which toBoolean reads as false, so setting
            // null stores false.
            putBoolean(currencyUSD.first, value.toString().toBoolean())
        }

    var countryID: String?
        get() = preferences.getString(Country_ID.first, Country_ID.second)
        set(value) = preferences.edit {
            putString(Country_ID.first, value)
        }


    var currencyID: String?
        get() = preferences.getString(
            Currency_ID.first,
            Currency_ID.second
        )
        set(value) = preferences.edit {
            putString(Currency_ID.first, value)
        }

}
