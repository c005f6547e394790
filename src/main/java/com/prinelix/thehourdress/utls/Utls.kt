/*
 * Static helpers for input checks, AES text encryption, date and time string conversion, view
 * snapshots, network checks, phone formatting, logging and price strings. Each function takes
 * plain arguments and returns a value, and no state is shared between calls. Encryption depends on
 * a 32-character key and on Constants.AESinitialVector. Logging depends on Constants.debugMode.
 * The date helpers move between a display form "dd MMM yyyy" and a server form where date and time
 * are joined by "T".
 */
package com.prinelix.thehourdress.utls

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class Utls {

    /**
     * Members sit in the companion object, so callers use them as Utls.name(...) with no instance.
     */
    companion object {

        fun isValidEmailAddress(email: String): Boolean {
            val ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"
            val p = Pattern.compile(ePattern)
            val m = p.matcher(email)
            return m.matches()
        }

        fun isNumeric(str: String): Boolean {
            return try { 
                // Accepts anything Double parsing accepts, including exponent forms such as "1e3".
                // The parsed value is thrown away; only whether it threw matters.
                str.toDouble() 
                true
            } catch (e: NumberFormatException) { 
                false 
            } 
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            NoSuchPaddingException::class
        )
        private fun cipher(opmode: Int, secretKey: String): Cipher {
            // Kotlin encodes the key as UTF-8, so 32 ASCII characters give 32 bytes, an AES-256
            // key. Multi-byte characters change the byte length, and init may then throw
            // InvalidKeyException.
            if (secretKey.length != 32) throw RuntimeException("SecretKey length is not 32 chars")
            val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val sk = SecretKeySpec(secretKey.toByteArray(), "AES")
            // CBC needs a 16-byte IV, otherwise init throws InvalidAlgorithmParameterException.
            // Encrypt and decrypt must use the same key and IV to round-trip.
            val iv = IvParameterSpec(Constants.AESinitialVector.toByteArray())
            c.init(opmode, sk, iv)
            return c
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun aesCBCencrypt(str: String, secretKey: String): String{
            val c = cipher(Cipher.ENCRYPT_MODE, secretKey)
            val encrypted = c.doFinal(str.toByteArray())
            val byteResult: ByteArray
            // java.util.Base64 gives one unbroken line. android.util.Base64.DEFAULT inserts line
            // breaks, so encoded text can differ by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byteResult = Base64.getEncoder().encode(encrypted)
            }else{
                byteResult = android.util.Base64.encode(encrypted, android.util.Base64.DEFAULT)
            }
            return String(byteResult)
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun aesCBCdecrypt(str: String, secretKey: String): String{
            var byteResult: ByteArray
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // The java.util basic decoder rejects line breaks, while the android DEFAULT
                // decoder below skips them. Bad Base64 throws IllegalArgumentException, and a
                // wrong key or IV surfaces as BadPaddingException from doFinal.
                byteResult = Base64.getDecoder().decode(str.toByteArray())
                val c = cipher(Cipher.DECRYPT_MODE, secretKey)
                val decodedValue = c.doFinal(byteResult)
                return String(decodedValue)
            }else{
                byteResult = android.util.Base64.decode(str.toByteArray(), android.util.Base64.DEFAULT)
                val c = cipher(Cipher.DECRYPT_MODE, secretKey)
                val decodedValue = c.doFinal(byteResult)
                return String(decodedValue)
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun convertDateAndTimeToDateTime(date: String, time: String): String {
            // Formats use the device default locale, so "MMM" month names are parsed and printed
            // in that language.
            val displayDateFormat = SimpleDateFormat("dd MMM yyyy")
            val webDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val displayTimeFormat = SimpleDateFormat("h:mm a")
            val webTimeFormat = SimpleDateFormat("HH:mm:00.000")
            var dateTime: String = ""

            // parse date
            try {
                // If the date does not parse, dateTime stays empty and a valid time still yields "
                // 14:30:00.000" with a leading space.
                val parsedDate= displayDateFormat.parse(date)
                dateTime = webDateFormat.format(parsedDate)
            } catch (e: Exception) {

            }

            // parse time
            if (time.trim() != "") {
                try {
                    // "2:30 PM" becomes "14:30:00.000". Seconds and milliseconds are fixed text,
                    // not taken from the input.
                    dateTime = dateTime + " " + webTimeFormat.format(displayTimeFormat.parse(time))
                } catch (e: Exception) {

                }
            }

            return dateTime
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrentDateTimeWebFormat(): String {
            val calendarInstance: Date = Calendar.getInstance().time
            // Local time with no zone offset or milliseconds.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            return simpleDateFormat.format(calendarInstance)
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrentDate(): String {
            val calendarInstance = Calendar.getInstance().time
            val simpleDateFormat = SimpleDateFormat("dd MMM yyyy")

            return simpleDateFormat.format(calendarInstance)
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrentDateBefore(subtract: Int): String {
            val calendarInstance = Calendar.getInstance()
            // Calendar.add rolls over month and year boundaries. A negative argument moves forward
            // instead.
            calendarInstance.add(Calendar.DATE, -(subtract))
            val simpleDateFormat = SimpleDateFormat("dd MMM yyyy")

            return simpleDateFormat.format(calendarInstance.time)
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrentDateAfter(addition: Int): String {
            val calendarInstance = Calendar.getInstance()
            calendarInstance.add(Calendar.DATE, addition)
            val simpleDateFormat = SimpleDateFormat("dd MMM yyyy")

            return simpleDateFormat.format(calendarInstance.time)
        }

        @SuppressLint("SimpleDateFormat")
        fun getDateFromDateTime(dateTime: String): String {
            var convertedDateString = ""

            try {
                val dateTimeFormatYMD = SimpleDateFormat("yyyy-MM-dd")
                // Keeps everything before the last "T". With no "T", lastIndexOf gives -1,
                // substring throws, and the catch returns "".
                val convertedDateString2 = dateTime.substring(0, dateTime.lastIndexOf("T"))

                val parsedDate = dateTimeFormatYMD.parse(convertedDateString2)

                val dateFormat = SimpleDateFormat("dd MMM yyyy")
                convertedDateString = dateFormat.format(parsedDate!!)
            } catch (e: Exception) {
                convertedDateString = ""
            }

            return convertedDateString
        }

        @SuppressLint("SimpleDateFormat")
        fun getDateHeaderFromDateTime(dateTime: String): String {
            var convertedDateString = ""

            try {
                val dateTimeFormatYMD = SimpleDateFormat("yyyy-MM-dd")
                val convertedDateString2 = dateTime.substring(0, dateTime.lastIndexOf("T"))

                val parsedDate = dateTimeFormatYMD.parse(convertedDateString2)

                // Same extraction as getDateFromDateTime, with the full weekday name appended
                // after " - ".
                val dateFormat = SimpleDateFormat("dd MMM yyyy - EEEE")
                convertedDateString = dateFormat.format(parsedDate!!)
            } catch (e: Exception) {
                convertedDateString = ""
            }

            return convertedDateString
        }

        @SuppressLint("SimpleDateFormat")
        fun getTimeFromDateTime(dateTime: String): String {
            var convertedTimeString = ""

            try {
                val webTimeFormat = SimpleDateFormat("HH:mm")
                // Takes the text between the last "T" and the last ":", so "...T09:05:00" gives
                // "09:05". Without seconds, "...T09:05" gives "09", which fails to parse, so the
                // result is "".
                val convertedTimeString2 = dateTime.substring(dateTime.lastIndexOf("T")+1, dateTime.lastIndexOf(":"))

                val parsedTime = webTimeFormat.parse(convertedTimeString2)

                val timeFormat = SimpleDateFormat("HH:mm")
                convertedTimeString = timeFormat.format(parsedTime!!)
            } catch (e: Exception) {
                convertedTimeString = ""
            }

            return convertedTimeString
        }

        fun getBitmapFromView(view: View): Bitmap {
            // The view must already be laid out. A width or height of 0 makes createBitmap throw
            // IllegalArgumentException.
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(returnedBitmap)
            view.draw(canvas)
            return returnedBitmap
        }
        fun getBitmapFromView(view: View, defaultColor: Int): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            // Fills the background first so transparent parts of the view come out in defaultColor
            // rather than clear.
            canvas.drawColor(defaultColor)
            view.draw(canvas)
            return returnedBitmap
        }

        /**
         * The parameter order is height, then width. Scale factors are target size over source
         * size: a 200x100 source with newWidth 100 and newHeight 50 scales by 0.5 on both axes.
         * Passing false turns off bilinear filtering.
         */
        fun getResizedBitmap(bm: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
            val width = bm.width
            val height = bm.height
            val scaleWidth =
                newWidth.toFloat() / width
            val scaleHeight =
                newHeight.toFloat() / height
            // CREATE A MATRIX FOR THE MANIPULATION
            val matrix = Matrix()
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight)

            // "RECREATE" THE NEW BITMAP
            val resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false
            )

            return resizedBitmap
        }

        fun hasActiveInternetConnection(context: Context): Boolean {
            var isConnected = false
            // No ping is tried when there is no Wi-Fi or cellular transport; the result stays
            // false.
            if (checkIfWifiMobileIsOn(context) != 0) {
                try {
                    val command = "ping -c 1 bing.com"
                    val process = Runtime.getRuntime().exec(command)
                    // waitFor blocks the calling thread until the single ping exits. An exit code
                    // of 0 means a reply came back.
                    isConnected = process.waitFor() == 0
                    process.destroy()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            print("isConnec", isConnected.toString())

            return isConnected
        }

        fun checkIfWifiMobileIsOn(context: Context): Int {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            var result = 0 // Returns connection type. 0: none; 1: mobile data; 2: wifi
            // Wi-Fi is checked before cellular, so a network with both transports reports 2. Other
            // transports, such as ethernet, report 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager != null) {

                    val activeNetwork = connectivityManager.activeNetwork
                    val networkInfo = connectivityManager.getNetworkCapabilities(activeNetwork)

                    if (networkInfo != null) {
                        result =
                            if (networkInfo.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)) {
                                2

                            } else if (networkInfo.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                1
                            } else {
                                0
                            }
                    }
                }
            } else {
                if (connectivityManager != null) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo != null) {
                        result = if (activeNetworkInfo.type
                            == android.net.ConnectivityManager.TYPE_MOBILE
                        ) {
                            1
                        } else if (activeNetworkInfo.type
                            == android.net.ConnectivityManager.TYPE_WIFI
                        ) {
                            2
                        } else {
                            0
                        }
                    }
                }
            }
            return result
        }
        fun formatPhone(phone: String) : String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The fixed region "ID" is used for numbers without a country prefix.
                // formatNumberToE164 also returns null when the number cannot be parsed, so
                // callers must handle null on every API level.
                return PhoneNumberUtils.formatNumberToE164(phone, "ID")
            }
            return null
        }

        fun print(key: String, value: String){
            // Logs at error level, and only when debug mode is on.
            if (Constants.debugMode){
                Log.e(key,value)
            }
        }

        fun toast(context: Context, text: String){
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }

        fun priceStringFormatter(priceString: String) : String {
            var newString = priceString
            try {
                val amount : Double = priceString.toDouble()
                // One fraction digit with grouping. "1234567.89" becomes "1,234,567.9" (default
                // HALF_EVEN rounding), and "1000" becomes "1,000". Text that is not numeric is
                // returned unchanged.
                val formatter: DecimalFormat = NumberFormat.getInstance(Locale.US) as DecimalFormat
                formatter.applyPattern("#,###.#")
                newString = formatter.format(amount)
            }catch (e: Exception){}
            return newString
        }

        fun toDoubleString(priceString: String): String {
            var outputString = priceString

            try {
                 // Reverses the grouping: "1,234,567.9" becomes "1234567.9". parse reads only a
                 // leading number, so "12abc" gives "12". Text with no leading number is returned
                 // as given.
                 val inputNumber: Number? = NumberFormat.getNumberInstance(Locale.US).parse(priceString)
                outputString = DecimalFormat("###############.#").format(inputNumber)
            }catch (e: Exception){}

            return outputString
        }

        fun intToBoolean(value: Int): Boolean {
            // Only 1 is true; 0, 2 and negative values are all false.
            return value == 1
        }

    }
}
