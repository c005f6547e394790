package stubserver

import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpUpload
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate

/** The stub server's own rules that the app's jobs rest on, sent the way the app sends them. */
@RunWith(RobolectricTestRunner::class)
class StubServerTest {
    private val server = StubServer().start().pointApp()
    private val png = javaClass.getResourceAsStream("/placeholder.png")!!.readBytes()

    @After
    fun stop() = server.stop()

    private fun get(path: String): String {
        FuelManager.instance.basePath = Constants.baseUrl
        return path.httpGet().responseString().third.get()
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    private fun member(reply: String) = JSONObject(reply).getJSONArray("Member").getJSONObject(0)

    @Test
    fun signUpAndLoginCheckThePasswordTheAppEncrypts() {
        fun login(email: String, password: String) = get("LoginNewApple?Email=${enc(email)}&Password=" +
            enc(Utls.aesCBCencrypt(password, Constants.AESKey)) + "&AppleUID=&FaceBookUID=&GoogleUID=&FullName=&Mobile=")
        assertEquals("THD", member(login("admin@thehourdress.test", "Admin#2024")).getString("Type"))
        assertEquals("0", login("admin@thehourdress.test", "Admin#2025"))
        assertEquals("1", member(get("LoginNewApple?Email=&Password=&AppleUID=&FaceBookUID=&GoogleUID=google-1001&FullName=&Mobile=")).getString("ID"))

        // Form-encoded values: a name with a space ('+') and a password whose cipher text holds '+' (%2B).
        val password = (1..200).map { "Pass $it" }.first { Utls.aesCBCencrypt(it, Constants.AESKey).contains('+') }
        val signup = "SignupApple?FullName=${enc("New Supplier")}&Email=${enc("new+one@suppliers.test")}&AppleUID=&Mobile=${enc("+96171999999")}" +
            "&FaceBookUID=&GoogleUID=&Password=${enc(Utls.aesCBCencrypt(password, Constants.AESKey))}&CountryID=2"
        assertEquals("1", get(signup))
        assertEquals("0", get(signup))
        val created = member(login("new+one@suppliers.test", password))
        assertEquals(listOf("New Supplier", "Supplier", "Email", "2"),
            listOf("FullName", "Type", "Status", "CountryID").map { created.getString(it) })
    }

    @Test
    fun calendarPagesByLoadIndexFromTheRawDateBound() {
        val today = LocalDate.now().toString()
        fun page(index: Int) = JSONObject(get("GetCalendars?CalendarType=&Occasion=&FromDateTime=$today 00:00:00.000&ToDateTime=" +
            "&SearchText=&DressID=&MemberID=&LoadIndex=$index&CountryID=1")).getJSONArray("Calendar")
            .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        val rows = page(0) + page(10)
        assertEquals(listOf(10, 6, 0), listOf(page(0).size, page(10).size, page(20).size))
        assertEquals(16, rows.map { it.getInt("ID") }.toSet().size)
        val starts = rows.map { it.getString("DateTimeFrom") }
        assertEquals(starts.sorted(), starts)
        assertTrue(starts.all { it >= today })
    }

    @Test
    fun returnListsTheDressesForLaundryAndLaundryOnlyMovesForward() {
        val message = JSONObject(get("ReturnCalendarWithCheckup?MemberID=1&CalendarID=5&AgreementID=503")).getString("Message")
        assertEquals("\"TheHourDress: Silver Sequin Gown;; Navy Velvet Dress\"", message)
        assertEquals("OK", JSONObject(get("ReturnCalendarWithCheckup?MemberID=1&CalendarID=5&AgreementID=503")).getString("Message"))
        val laundry = server.data.calendar.last()
        assertEquals(listOf("Laundry", 503, 2), listOf(laundry.AppointmentType, laundry.AgreementID, laundry.SendToLaundry))
        val url = "CalendarLaundry?MemberID=1&CalendarID=${laundry.ID}&Status="
        assertEquals(listOf("0", "1", "0", "1", "0"), listOf("ReturnFromLaundry", "SendToLaundry", "SendToLaundry",
            "ReturnFromLaundry", "SendToLaundry").map { get(url + it) })
        assertEquals("0", get("CalendarLaundry?MemberID=3&CalendarID=6&Status=SendToLaundry"))
    }

    @Test
    fun uploadedSignaturesAreStoredAndServedBack() {
        // A new payment for two dresses, sent as the app's uploads are (Fuel, its own boundary header).
        val reply = "${Constants.baseUrl}AddSupplierPaymentSignature".httpUpload(listOf("SupplierPaymentID" to "0",
            "Amount" to "", "SupplierID" to "3", "CountryID" to "1", "CurrencyID" to "", "DressIDs" to "1,4"))
            .add(BlobDataPart(ByteArrayInputStream(png), name = "image", filename = "Signature_1.png", contentType = "image/png"))
            .header("Content-Type" to "multipart/form-data; boundary=-------kjqdgfljhsgdfljhgsdlfjhgasdf", "Content-Length" to "92137")
            .responseString().third.get()
        assertEquals("1", reply)
        val payment = server.data.payments.last()
        assertEquals(485.0, payment.Amount, 0.001)
        assertEquals(listOf(225.0, 260.0), server.data.balances.filter { it.DressID in listOf(1, 4) }.map { it.Received })
        assertArrayEquals(png, URL(Constants.dynamicSignatureImagesUrl + payment.Signature).readBytes())

        // Signing unsigned payment 2 with a chunked body and a wrong Content-Length.
        val b = "xYz"
        val body = ("--$b\r\nContent-Disposition: form-data; name=\"SupplierPaymentID\"\r\n\r\n2\r\n--$b\r\nContent-Disposition: form-data;" +
            " name=\"image\"; filename=\"Signature_2.png\"\r\nContent-Type: image/png\r\n\r\n").toByteArray() + png + "\r\n--$b--\r\n".toByteArray()
        Socket("127.0.0.1", server.port).use { s ->
            s.getOutputStream().write(("POST /WebServices/Mobile.asmx/AddSupplierPaymentSignature HTTP/1.1\r\nHost: x\r\nContent-Type:" +
                " multipart/form-data; boundary=$b\r\nContent-Length: 92137\r\nTransfer-Encoding: chunked\r\n\r\n").toByteArray() +
                body.toList().chunked(40).flatMap { "%x\r\n".format(it.size).toByteArray().toList() + it + "\r\n".toByteArray().toList() } +
                "0\r\n\r\n".toByteArray())
            assertEquals("1", String(s.getInputStream().readBytes()).substringAfter("\r\n\r\n"))
        }
        val signed = JSONArray(get("GetPreviousSignatures?MemberID=3&SupplierID=3&loadIndex=0&CountryID=1")).let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.first { it.getInt("SupplierPaymentID") == 2 } }
        assertArrayEquals(png, URL(Constants.dynamicSignatureImagesUrl + signed.getString("signaturePicture")).readBytes())
    }
}
