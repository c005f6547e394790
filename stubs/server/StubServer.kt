// Stand-in for the shop's web service (PROTOCOL.md), for tests and the start command: a small
// HTTP server on 127.0.0.1 (free port) that answers every method under /WebServices/Mobile.asmx/
// from the data of seed.json, kept in memory and changed by sign-ups, returns, laundry, payments
// and uploads; it serves /DynamicImages/ProductsImages/ (one placeholder PNG for every dress
// image) and /DynamicImages/SignaturesImages/ (the uploaded signatures). It reads requests
// itself, on a plain socket, because the uploads may come chunked with a wrong Content-Length,
// which com.sun.net.httpserver refuses. The password check uses the app's own Utls.aesCBCdecrypt,
// so it runs inside a Robolectric process.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StubServer {
    /** The service's data; tests may read it or change it (under synchronized(server)). */
    val data: Seed = javaClass.getResourceAsStream("/seed.json")!!.reader(Charsets.UTF_8)
        .use { Gson().fromJson(it, Seed::class.java) }.resolve(LocalDate.now())
    /** Uploaded signature images by file name. */
    val signatures = ConcurrentHashMap<String, ByteArray>()
    private val placeholder = javaClass.getResourceAsStream("/placeholder.png")!!.use { it.readBytes() }
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }

    val port: Int get() = socket.localPort
    val baseUrl get() = "http://127.0.0.1:$port/WebServices/Mobile.asmx/"
    val imagesUrl get() = "http://127.0.0.1:$port/DynamicImages/ProductsImages/"
    val signaturesUrl get() = "http://127.0.0.1:$port/DynamicImages/SignaturesImages/"

    fun start(): StubServer {
        pool.execute {
            while (!socket.isClosed) try {
                val s = socket.accept()
                pool.execute { serve(s) }
            } catch (e: IOException) {
            }
        }
        return this
    }

    fun stop() {
        socket.close()
        pool.shutdownNow()
    }

    /** Points the app's Constants at this server. */
    fun pointApp(): StubServer {
        Constants.baseUrl = baseUrl
        Constants.dynamicImagesUrl = imagesUrl
        Constants.dynamicSignatureImagesUrl = signaturesUrl
        return this
    }

    // ---- HTTP ----

    private fun serve(s: Socket) = s.use {
        try {
            s.soTimeout = 10000
            val input = BufferedInputStream(s.getInputStream())
            val target = line(input).split(' ').getOrElse(1) { "/" }
            val head = HashMap<String, String>()
            while (true) {
                val h = line(input)
                if (h.isEmpty()) break
                if (h.contains(':')) head[h.substringBefore(':').trim().lowercase()] = h.substringAfter(':').trim()
            }
            // The transfer decides the length: a chunked body ignores any Content-Length.
            s.soTimeout = 2000
            val body = if (head["transfer-encoding"]?.contains("chunked", true) == true) chunked(input)
            else fixed(input, head["content-length"]?.toIntOrNull() ?: 0)
            val (status, type, bytes) = route(target, head["content-type"] ?: "", body)
            s.getOutputStream().apply {
                write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
                write(bytes)
                flush()
            }
        } catch (e: IOException) {
        }
    }

    private fun line(input: InputStream): String {
        val out = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            if (c < 0) throw EOFException()
            if (c == '\n'.code) return out.toString("ISO-8859-1").trimEnd('\r')
            out.write(c)
        }
    }

    private fun chunked(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val size = line(input).substringBefore(';').trim().toInt(16)
            if (size == 0) break
            out.write(fixed(input, size))
            line(input)
        }
        while (line(input).isNotEmpty()) { } // trailer
        return out.toByteArray()
    }

    /** Up to [n] bytes; a Content-Length larger than what is sent ends at the read timeout. */
    private fun fixed(input: InputStream, n: Int): ByteArray {
        val buf = ByteArray(n)
        var read = 0
        try {
            while (read < n) {
                val r = input.read(buf, read, n - read)
                if (r < 0) break
                read += r
            }
        } catch (e: SocketTimeoutException) {
        }
        return buf.copyOf(read)
    }

    private fun route(target: String, contentType: String, body: ByteArray): Triple<String, String, ByteArray> {
        val path = target.substringBefore('?').lowercase()
        val name = decode(target.substringBefore('?').substringAfterLast('/'), false)
        val png = { b: ByteArray? -> if (b == null) Triple("404 Not Found", "text/plain", ByteArray(0)) else Triple("200 OK", "image/png", b) }
        return when {
            path.startsWith("/webservices/mobile.asmx/") -> {
                // Only the two sign-in methods URL-encode their values (form rules); the others
                // send them raw, where a '+' stays a '+'.
                val form = name.equals("LoginNewApple", true) || name.equals("SignupApple", true)
                val p = Params(target.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
                    .associate { decode(it.substringBefore('='), form).lowercase() to decode(it.substringAfter('=', ""), form) }
                    .toMutableMap())
                if (contentType.startsWith("multipart", true)) multipart(contentType, body, p)
                Triple("200 OK", "text/plain; charset=utf-8", synchronized(this) { answer(name, p) }.toByteArray())
            }
            path.startsWith("/dynamicimages/productsimages/") ->
                png(placeholder.takeIf { data.dresses.any { it.DressImage == name } })
            path.startsWith("/dynamicimages/signaturesimages/") ->
                png(signatures[name] ?: placeholder.takeIf { data.payments.any { it.Signature == name } })
            else -> png(null)
        }
    }

    /** Percent-decodes as UTF-8, leaving a '%' that starts no escape as it is. */
    private fun decode(s: String, form: Boolean): String {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c == '%' && i + 2 < s.length && Character.digit(s[i + 1], 16) >= 0 && Character.digit(s[i + 2], 16) >= 0) {
                out.write(s.substring(i + 1, i + 3).toInt(16)); i += 3
            } else {
                out.write((if (c == '+' && form) " " else c.toString()).toByteArray()); i++
            }
        }
        return out.toString("UTF-8")
    }

    /** Adds the form fields of a multipart body to [p] and its files to p.files. */
    private fun multipart(contentType: String, body: ByteArray, p: Params) {
        val text = String(body, Charsets.ISO_8859_1)
        var boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1)?.trim() ?: ""
        if (boundary.isEmpty() || !text.contains("--$boundary")) boundary = text.substringBefore("\r\n").removePrefix("--")
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n", "").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val key = Regex(";\\s*name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)?.lowercase() ?: continue
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file != null) p.files[key] = file to content
            else p.map.merge(key, String(content, Charsets.UTF_8)) { a, b -> "$a,$b" }
        }
    }

    class Params(val map: MutableMap<String, String>) {
        val files = HashMap<String, Pair<String, ByteArray>>()
        fun s(key: String) = map[key.lowercase()] ?: ""
        fun id(key: String) = s(key).trim().toDoubleOrNull()?.toInt()
    }

    // ---- the methods ----

    private fun answer(method: String, p: Params): String = try {
        val cur = currency(p.id("CountryID"))
        when (method.lowercase()) {
            "loginnewapple" -> login(p)
            "signupapple" -> signup(p)
            "getallcountries" -> json("Countries" to data.countries.filter { it.Title.contains(p.s("SearchString").trim(), true) }
                .page(p).map { linkedMapOf("ID" to it.ID, "Title" to it.Title) })
            "getmymembertype" -> "\"" + (member(p.id("MemberID"))?.Type ?: "") + "\""
            "checkifmemberhastasks" -> if (data.tasks.any { it.MemberID == p.id("LoggedInMemberID") }) "1" else "0"
            "getallcalendartypes" -> json("CalendarTypes" to data.calendarTypes.map { mapOf("CalendarType" to it) })
            "getoccassions" -> json("Occasions" to data.occasions.filter { it.CountryID == p.id("CountryID") }
                .map { linkedMapOf("ID" to it.ID, "Title" to it.Title) })
            "getcalendars" -> json("Calendar" to calendar(p, p.id("MemberID")).page(p).map { row(it) })
            "returncalendarwithcheckup" -> returned(p)
            "calendarlaundry" -> laundry(p)
            "getdressdetails" -> {
                val dress = dress(p.id("DressID"))
                json("Currency" to listOf(currencyRow(cur)), "Dresses" to listOfNotNull(dress).map { dressRow(it, cur) },
                    "Calendar" to if (dress == null) emptyList<Any>() else calendar(p, null).page(p).map { row(it) })
            }
            "getmemberdetails" -> {
                val id = p.id("MemberID")
                val appointments = appointments(id, "").sortedBy { if (it.ID == p.id("CalendarID")) 0 else 1 }.take(PAGE)
                json("MemberDetails" to listOfNotNull(member(id)).map { memberRow(it) },
                    "MemberAppointments" to appointments.map { appointmentRow(it, cur) }, "SelectedDresses" to selected(appointments),
                    "RentalHistory" to rentals(id, "").take(PAGE).map { rentalRow(it, cur) },
                    "MemberDresses" to dresses(p, "").take(PAGE).map { dressRow(it, cur) })
            }
            "getmemberdresses" -> json("Currency" to listOf(currencyRow(cur)),
                "MemberDresses" to dresses(p, p.s("SearchText").trim()).page(p).map { dressRow(it, cur) })
            "getrentalhistory" -> json("Currency" to listOf(currencyRow(cur)),
                "RentalHistory" to rentals(p.id("MemberID"), p.s("SearchText").trim()).page(p).map { rentalRow(it, cur) })
            "getmemberappointments" -> {
                val appointments = appointments(p.id("MemberID"), p.s("SearchText").trim()).page(p)
                json("MemberAppointments" to appointments.map { appointmentRow(it, cur) }, "SelectedDresses" to selected(appointments))
            }
            "getalltaskswithsearch" -> tasks(p)
            "getalltasksmembers2" -> {
                val me = member(p.id("MemberID"))
                val q = p.s("SearchString").trim()
                json("Members" to data.members.filter { m ->
                    data.tasks.any { it.MemberID == m.ID } && (me?.Type == ADMIN || m.ID == me?.ID) &&
                        (p.id("CountryID") == null || m.CountryID == p.id("CountryID")) && m.FullName.contains(q, true)
                }.map { memberRow(it) })
            }
            "getsuppliers" -> {
                val q = p.s("SearchText").trim()
                json("Suppliers" to data.members.filter {
                    it.Type == SUPPLIER && (p.id("CountryID") == null || it.CountryID == p.id("CountryID")) &&
                        listOf(it.FullName, it.Mobile, it.Email).any { f -> f.contains(q, true) }
                }.page(p).map { memberRow(it) })
            }
            "getsupplierballance" -> balance(p.id("MemberID"), cur)
            "getsupplierpaymentsbydate" -> {
                val day = p.s("DateString").trim().replace(' ', 'T').take(10)
                val currencyId = p.id("CurrencyID")?.takeIf { it != 0 }
                json("SupplierPayments" to data.payments.filter {
                    it.SupplierID == p.id("MemberID") && it.Date.startsWith(day) && (currencyId == null || it.CurrencyID == currencyId)
                }.flatMap { pay -> pay.Lines.map { pay to it } }.page(p).map { (pay, line) ->
                    val c = currencyById(pay.CurrencyID)
                    val dress = dress(line.DressID)
                    linkedMapOf("SupplierPaymentID" to pay.ID, "Signature" to pay.Signature, "SignatureDate" to pay.SignatureDate,
                        "Amount" to num(line.Amount), "OwnerShare" to num(line.OwnerShare), "DressID" to line.DressID,
                        "DressTitle" to (dress?.DressName ?: ""), "Thumbnail" to (dress?.DressImage ?: ""),
                        "Discount" to line.Discount.toString(), "Rate" to num(c.Rate), "Symbol" to c.Symbol)
                })
            }
            "getprevioussignatures" -> {
                val me = member(p.id("MemberID"))
                val supplier = p.id("SupplierID")
                gson.toJson(data.payments.filter { it.SupplierID == supplier && (me?.Type != SUPPLIER || me.ID == supplier) }
                    .sortedByDescending { it.Date }.page(p).map { pay ->
                        val c = currencyById(pay.CurrencyID)
                        val dress = dress(pay.Lines.firstOrNull()?.DressID)
                        linkedMapOf("SupplierPaymentID" to pay.ID, "SupplierID" to pay.SupplierID, "signaturePicture" to pay.Signature,
                            "signatureDate" to pay.SignatureDate, "amount" to num(pay.Amount * c.Rate), "productID" to (dress?.ID ?: 0),
                            "productTitle" to (dress?.DressName ?: ""), "dressImage" to (dress?.DressImage ?: ""),
                            "rate" to num(c.Rate), "Symbol" to c.Symbol)
                    })
            }
            "addsupplierpaymentsignature" -> paymentSignature(p)
            "addagreementsignature" -> {
                val agreement = p.id("AgreementID") ?: 0
                val name = if (agreement != 0 && data.calendar.any { it.AgreementID == agreement }) store(p, "Agreement$agreement") else null
                if (name == null) "0" else { data.agreementSignatures[agreement] = name; "1" }
            }
            else -> "-1"
        }
    } catch (e: Exception) {
        "-1"
    }

    private fun login(p: Params): String {
        val social = listOf("FaceBookUID", "GoogleUID", "AppleUID").firstOrNull { p.s(it).isNotBlank() }
        val member = if (social != null) data.members.firstOrNull { social(it, social) == p.s(social).trim() }
        else data.members.firstOrNull { it.Email.equals(p.s("Email").trim(), true) }
            ?.takeIf { it.Password.isNotEmpty() && it.Password == decrypt(p.s("Password")) }
        return if (member == null) "0" else json("Member" to listOf(memberRow(member)))
    }

    private fun social(m: Member, key: String) = when (key) {
        "FaceBookUID" -> m.FaceBookUID
        "GoogleUID" -> m.GoogleUID
        else -> m.AppleUID
    }

    private fun decrypt(s: String) = try {
        Utls.aesCBCdecrypt(s.trim().replace(' ', '+'), Constants.AESKey)
    } catch (e: Exception) {
        null
    }

    private fun signup(p: Params): String {
        val email = p.s("Email").trim()
        val mobile = p.s("Mobile").trim()
        if (email.isEmpty() && mobile.isEmpty()) return "-1"
        if (data.members.any { email.isNotEmpty() && it.Email.equals(email, true) || mobile.isNotEmpty() && it.Mobile == mobile }) return "0"
        val social = listOf("FaceBookUID", "GoogleUID", "AppleUID").any { p.s(it).isNotBlank() }
        val member = Member(
            ID = data.members.maxOf { it.ID } + 1, FullName = p.s("FullName").trim(), Email = email, Mobile = mobile,
            Password = decrypt(p.s("Password")) ?: "", Type = SUPPLIER, Status = if (social) "Active" else "Email",
            CountryID = p.id("CountryID") ?: 1, CreationDate = Seed.now(), FaceBookUID = p.s("FaceBookUID").trim(),
            GoogleUID = p.s("GoogleUID").trim(), AppleUID = p.s("AppleUID").trim()
        )
        data.members.add(member)
        return if (social) json("Member" to listOf(memberRow(member))) else "1"
    }

    /** Calendar entries matching the request's filters, by DateTimeFrom. A member other than
     *  an admin sees their own entries and those holding their dresses. */
    private fun calendar(p: Params, memberId: Int?): List<Entry> {
        val type = p.s("CalendarType").trim()
        val occasion = p.id("Occasion")?.takeIf { it != 0 }
        val from = bound(p.s("FromDateTime"), false)
        val to = bound(p.s("ToDateTime"), true)
        val q = p.s("SearchText").trim()
        val dressId = p.id("DressID")
        val country = p.id("CountryID")
        return data.calendar.filter { e ->
            val m = member(e.MemberID)
            (type.isEmpty() || e.AppointmentType.equals(type, true)) && (occasion == null || e.OccasionID == occasion) &&
                (from == null || e.DateTimeTo >= from) && (to == null || e.DateTimeFrom <= to) &&
                (q.isEmpty() || m != null && listOf(m.FullName, m.Mobile, m.Email).any { it.contains(q, true) }) &&
                (dressId == null || dressId in e.Dresses) && (country == null || e.CountryID == country) &&
                (memberId == null || e.MemberID == memberId || e.Dresses.any { dress(it)?.OwnerID == memberId })
        }.sortedBy { it.DateTimeFrom }
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm:00.000" or "" as a bound in the stored date format. */
    private fun bound(s: String, end: Boolean): String? {
        val t = s.trim().replace('T', ' ')
        if (t.length < 10) return null
        val date = LocalDate.parse(t.take(10)).toString()
        return if (t.length >= 16) "${date}T${t.substring(11, 16)}:00" else if (end) "${date}T23:59:59" else "${date}T00:00:00"
    }

    private fun returned(p: Params): String {
        val agreement = p.id("AgreementID")?.takeIf { it != 0 }
        val entry = data.calendar.firstOrNull { it.ID == p.id("CalendarID") && (agreement == null || it.AgreementID == agreement) }
            ?: return "-1"
        if (entry.Returned == 1) return json("Message" to "OK")
        entry.Returned = 1
        entry.ReturnedDate = Seed.now()
        val dirty = entry.Dresses.mapNotNull { dress(it) }.filter { it.Laundry == 1 }
        if (dirty.isEmpty()) return json("Message" to "OK")
        data.calendar.add(Entry(
            ID = data.calendar.maxOf { it.ID } + 1, AppointmentType = "Laundry", MemberID = entry.MemberID,
            OccasionID = entry.OccasionID, CountryID = entry.CountryID, DateTimeFrom = Seed.now(), DateTimeTo = Seed.now(),
            AgreementID = entry.AgreementID, Dresses = dirty.map { it.ID }.toMutableList(), SendToLaundry = 2
        ))
        return json("Message" to "\"TheHourDress: " + dirty.joinToString(";; ") { it.DressName } + "\"")
    }

    private fun laundry(p: Params): String {
        if (member(p.id("MemberID"))?.Type != ADMIN) return "0"
        val entry = data.calendar.firstOrNull { it.ID == p.id("CalendarID") && it.AppointmentType == "Laundry" } ?: return "0"
        when {
            p.s("Status").equals("SendToLaundry", true) && entry.SendToLaundry == 2 -> {
                entry.SendToLaundry = 1; entry.LaundrySendDate = Seed.now()
            }
            p.s("Status").equals("ReturnFromLaundry", true) && entry.SendToLaundry == 1 -> {
                entry.SendToLaundry = 0; entry.LaundryReturnDate = Seed.now()
            }
            else -> return "0"
        }
        return "1"
    }

    private fun appointments(memberId: Int?, q: String) = data.calendar.filter { e ->
        e.MemberID == memberId && (q.isEmpty() || e.AppointmentType.contains(q, true) ||
            data.occasions.any { it.ID == e.OccasionID && it.Title.contains(q, true) } ||
            e.Dresses.any { dress(it)?.DressName?.contains(q, true) == true })
    }.sortedBy { it.DateTimeFrom }

    private fun rentals(memberId: Int?, q: String) = data.rentals.filter { r ->
        r.MemberID == memberId && dress(r.DressID)?.let { it.DressName.contains(q, true) || it.Designer.contains(q, true) } == true
    }.sortedByDescending { it.RentalDate }

    /** A member's own dresses, or with MemberID "" all dresses of the country's suppliers. */
    private fun dresses(p: Params, q: String): List<Dress> {
        val owner = p.id("MemberID")
        return data.dresses.filter { d ->
            (if (owner != null) d.OwnerID == owner else p.id("CountryID").let { it == null || member(d.OwnerID)?.CountryID == it }) &&
                listOf(d.DressName, d.Designer, d.Category, d.Size).any { it.contains(q, true) }
        }
    }

    private fun tasks(p: Params): String {
        val me = member(p.id("LoggedInMemberID"))
        val of = p.id("TasksMemberID")?.takeIf { it != 0 }
        val status = p.s("Status").trim()
        val q = p.s("SearchText").trim()
        val from = bound(p.s("FromDate"), false)
        val to = bound(p.s("ToDate"), true)
        val country = p.id("CountryID")
        val days = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        return json("Tasks" to data.tasks.filter { t ->
            val m = member(t.MemberID)
            (me?.Type == ADMIN || t.MemberID == me?.ID) && (of == null || t.MemberID == of) &&
                (status.isEmpty() || t.Status.equals(status, true)) && (from == null || t.DateTo >= from) &&
                (to == null || t.DateFrom <= to) && (country == null || m?.CountryID == country) &&
                listOf(t.Title, t.Description, m?.FullName ?: "").any { it.contains(q, true) }
        }.sortedBy { it.DateFrom }.page(p).map { t ->
            linkedMapOf<String, Any>("ID" to t.ID, "Title" to t.Title, "Description" to t.Description, "Status" to t.Status,
                "Date" to t.DateFrom, "CreationDate" to t.CreationDate, "MemberID" to t.MemberID,
                "MemberName" to (member(t.MemberID)?.FullName ?: ""), "DateFrom" to t.DateFrom, "DateTo" to t.DateTo,
                "Recurring" to t.Recurring, "Color" to t.Color
            ).apply { days.forEach { put(it, if (t.Recurring == 1 && t.Days.contains(it, true)) 1 else 0) } }
        })
    }

    private fun balance(supplier: Int?, cur: Currency): String {
        val payments = data.payments.filter { it.SupplierID == supplier }.sortedByDescending { it.Date }
        return json(
            "PaymentDates" to payments.groupBy { it.Date.take(10) to it.CurrencyID }.values.map { group ->
                val c = currencyById(group[0].CurrencyID)
                linkedMapOf("PaymentDate" to group[0].Date, "Amount" to num(group.sumOf { it.Amount } * c.Rate),
                    "Count" to group.sumOf { it.Lines.size }, "Symbol" to c.Symbol, "CurrencyID" to c.ID)
            },
            "Balance" to data.balances.filter { it.SupplierID == supplier }
                .sortedWith(compareByDescending<Balance> { it.Section }.thenByDescending { it.PickupDate }).map { b ->
                    val dress = dress(b.DressID)
                    linkedMapOf("SupplierID" to b.SupplierID, "DressID" to b.DressID, "DressName" to (dress?.DressName ?: ""),
                        "DressImage" to (dress?.DressImage ?: ""), "Price" to num(b.Price), "Received" to num(b.Received),
                        "Total" to num(b.Total), "RentalCount" to b.RentalCount, "PickupDate" to b.PickupDate,
                        "Section" to b.Section, "Discount" to num(b.Discount), "Rate" to num(cur.Rate),
                        "Symbol" to cur.Symbol, "CurrencyID" to cur.ID)
                })
    }

    /** Signs payment SupplierPaymentID, or with 0 records a new signed payment to SupplierID for
     *  the listed dresses (what is still owed on each) or of Amount in the currency CurrencyID. */
    private fun paymentSignature(p: Params): String {
        val id = p.id("SupplierPaymentID") ?: 0
        if (id != 0) {
            val payment = data.payments.firstOrNull { it.ID == id } ?: return "0"
            payment.Signature = store(p, "Payment$id") ?: return "0"
            payment.SignatureDate = Seed.now()
            return "1"
        }
        val supplier = member(p.id("SupplierID"))?.takeIf { it.Type == SUPPLIER } ?: return "0"
        val cur = p.id("CurrencyID")?.let { c -> data.currencies.firstOrNull { it.ID == c } } ?: currency(p.id("CountryID"))
        val ids = (p.s("DressIDs") + "," + p.s("DressID")).split(',', ';', ' ').mapNotNull { it.trim().toDoubleOrNull()?.toInt() }
        val rows = data.balances.filter { it.SupplierID == supplier.ID && it.DressID in ids && it.Total > it.Received }
        val lines = rows.map { Line(it.DressID, it.Total - it.Received, dress(it.DressID)?.OwnerShare ?: 0.0, it.Discount) }
        val amount = p.s("Amount").trim().toDoubleOrNull()?.let { it / cur.Rate } ?: lines.sumOf { it.Amount }
        if (amount <= 0) return "0"
        val payment = Payment(data.payments.maxOfOrNull { it.ID }?.plus(1) ?: 1, supplier.ID, cur.ID, Seed.now(), amount,
            Lines = lines.toMutableList())
        payment.Signature = store(p, "Payment${payment.ID}") ?: return "0"
        payment.SignatureDate = payment.Date
        rows.forEach { it.Received = it.Total; it.Section = "Paid" }
        data.payments.add(payment)
        return "1"
    }

    /** Keeps the uploaded PNG of part "image" and returns the name it is served under. */
    private fun store(p: Params, prefix: String): String? {
        val (file, bytes) = p.files["image"] ?: return null
        if (bytes.size < 8 || String(bytes, 1, 3, Charsets.ISO_8859_1) != "PNG") return null
        val name = prefix + "_" + file.replace(Regex("[^A-Za-z0-9._-]"), "")
        signatures[name] = bytes
        return name
    }

    // ---- rows ----

    private fun row(e: Entry): LinkedHashMap<String, Any> {
        val m = member(e.MemberID)
        return linkedMapOf("ID" to e.ID, "MemberID" to e.MemberID, "FullName" to (m?.FullName ?: ""), "Mobile" to (m?.Mobile ?: ""),
            "Email" to (m?.Email ?: ""), "DateTimeFrom" to e.DateTimeFrom, "DateTimeTo" to e.DateTimeTo,
            "NumberOfVisitors" to e.NumberOfVisitors, "AppointmentType" to e.AppointmentType,
            "Occasion" to (data.occasions.firstOrNull { it.ID == e.OccasionID }?.Title ?: ""), "Returned" to e.Returned,
            "ReturnedDate" to e.ReturnedDate, "AgreementID" to e.AgreementID,
            "Thumbnail" to (e.Dresses.firstNotNullOfOrNull { dress(it)?.DressImage } ?: ""), "dressesCount" to e.Dresses.size,
            "SendToLaundry" to e.SendToLaundry, "LaundrySendDate" to e.LaundrySendDate,
            "LaundryReturnDate" to e.LaundryReturnDate, "isFinalPayment" to e.isFinalPayment)
    }

    private fun appointmentRow(e: Entry, cur: Currency) = row(e).apply {
        val m = member(e.MemberID)
        put("Address", m?.Address ?: "")
        put("CreationDate", m?.CreationDate ?: "")
        put("OwnerShare", num(e.Dresses.sumOf { dress(it)?.OwnerShare ?: 0.0 }))
        put("Rate", num(cur.Rate))
    }

    private fun selected(entries: List<Entry>) = entries.flatMap { e ->
        e.Dresses.mapNotNull { dress(it) }.map { linkedMapOf("DressID" to it.ID, "CalendarID" to e.ID, "DressImage" to it.DressImage) }
    }

    private fun dressRow(d: Dress, cur: Currency): LinkedHashMap<String, Any> {
        val last = data.rentals.filter { it.DressID == d.ID }.maxByOrNull { it.RentalDate }
        return linkedMapOf("ID" to d.ID, "DressName" to d.DressName, "DressImage" to d.DressImage, "Designer" to d.Designer,
            "Size" to d.Size, "RetailPrice" to num(d.RetailPrice), "RentalPrice" to num(d.RentalPrice), "Status" to d.Status,
            "Supplier" to (member(d.OwnerID)?.FullName ?: ""), "isApproved" to d.isApproved,
            "RentalDate" to (last?.RentalDate ?: ""), "ReturnDate" to (last?.ReturnDate ?: ""), "SubmissionDate" to d.CreationDate,
            "CreationDate" to d.CreationDate, "Category" to d.Category, "OwnerShare" to num(d.OwnerShare), "Active" to d.Active,
            "Rate" to num(cur.Rate), "Symbol" to cur.Symbol)
    }

    private fun rentalRow(r: Rental, cur: Currency) = dressRow(dress(r.DressID)!!, cur).apply {
        put("DressID", r.DressID)
        put("RentalDate", r.RentalDate)
        put("ReturnDate", r.ReturnDate)
    }

    private fun memberRow(m: Member) = linkedMapOf<String, Any>("ID" to m.ID, "FullName" to m.FullName, "Mobile" to m.Mobile,
        "Email" to m.Email, "Address" to m.Address, "CreationDate" to m.CreationDate, "Type" to m.Type, "Status" to m.Status,
        "CountryID" to m.CountryID)

    private fun currencyRow(c: Currency) = linkedMapOf("ID" to c.ID, "Title" to c.Title, "Symbol" to c.Symbol, "Rate" to num(c.Rate))

    // ---- helpers ----

    private fun member(id: Int?) = data.members.firstOrNull { it.ID == id }
    private fun dress(id: Int?) = data.dresses.firstOrNull { it.ID == id }
    private fun currencyById(id: Int) = data.currencies.firstOrNull { it.ID == id } ?: currency(null)

    /** The currency of a country; USD (rate 1) for none. */
    private fun currency(country: Int?) = data.currencies.firstOrNull { it.CountryID == country }
        ?: data.currencies.first { it.Rate == 1.0 }

    private fun <T> List<T>.page(p: Params) = drop(maxOf(0, p.id("LoadIndex") ?: 0)).take(PAGE)

    private fun num(d: Double): String = BigDecimal.valueOf(d).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    private fun json(vararg values: Pair<String, Any>) = gson.toJson(linkedMapOf(*values))

    companion object {
        const val PAGE = 10
        const val ADMIN = "THD"
        const val SUPPLIER = "Supplier"
    }
}
