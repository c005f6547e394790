/*
 * Holds app-wide values in a companion object, read as Constants.name without an instance. The
 * server URLs are built from domainName once, when the companion is first initialised. The int
 * groups serve as item view types and section IDs, and the strings serve as member types, calendar
 * and occasion labels and push types.
 */
package com.prinelix.thehourdress.utls

class Constants {

    companion object {

        val sectionMemberInfo = 0

        var debugMode = false
        /**
         * AES accepts only 16, 24 or 32 byte keys, and its initial vector must be 16 bytes, one
         * block.
         */
        val AESKey = "REPLACE_WITH_32_CHAR_AES_KEY_XXX"
        val AESinitialVector = "REPLACE_IV_16CHR"
        var domainName = "www.shop.example"
        /**
         * This concatenation runs once, so a later change to domainName leaves this URL and the
         * two image URLs on the old host unless they are reassigned too.
         */
        var baseUrl = "https://" + domainName + "/WebServices/Mobile.asmx/"
        var dynamicImagesUrl = "https://" + domainName + "/DynamicImages/ProductsImages/"
        var dynamicSignatureImagesUrl =
            "https://" + domainName + "/DynamicImages/SignaturesImages/"

        val memberTypeClient: String = "Client"
        val memberTypeSupplier: String = "Supplier"
        val memberTypeAdmin: String = "THD"

        val calendar_fitting: String = "Fitting"
        val calendar_pickup: String = "Pickup"
        val calendar_alteration: String = "Alteration"
        val calendar_return: String = "Return"
        val calendar_laundry: String = "Laundry"

        val occasion_wedding: String = "Wedding"
        val occasion_evening: String = "Evening"

        val itemTypeDressGrid = 1
        val itemTypeDressImageView = 2
        val itemTypeRentalHistory = 3
        val itemTypeMemberDresses = 4
        val itemTypeMemberAppointment = 5
        val itemTypeAppointment = 6


        val sectionMemberAppointment: String = "Member Appointments"
        /**
         * sectionMemberInfo uses 0, so all four section IDs differ.
         */
        val sectionMemberAppointmentID: Int = 1
        val sectionRentalHistory: String = "Rental History"
        val sectionRentalHistoryID: Int = 2
        val sectionMemberDresses: String = "Member Dresses"
        val sectionMemberDressesID: Int = 3


        val pushType_Update: String = "update"
        val pushType_Calendar: String = "Calendar"
        val pushType_Dress: String = "Dress"
        val pushType_Signature: String = "Signature"
        val pushType_Payment_Signature = "PaymentsSignature"

        val showDialogPayment = 1
        val showDialogUpdateSignature = 2

    }
}
