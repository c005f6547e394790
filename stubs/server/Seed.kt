// Data model of the stand-in web service (StubServer.kt): filled from seed.json at start and kept
// in memory. Dates in seed.json are "<days from today> HH:mm" and become "yyyy-MM-ddTHH:mm:ss".
package stubserver

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class Country(var ID: Int = 0, var Title: String = "")
class Currency(var ID: Int = 0, var Title: String = "", var Symbol: String = "", var Rate: Double = 1.0, var CountryID: Int = 0)
class Occasion(var ID: Int = 0, var Title: String = "", var CountryID: Int = 0)

class Member(
    var ID: Int = 0, var FullName: String = "", var Email: String = "", var Password: String = "",
    var Mobile: String = "", var Address: String = "", var Type: String = "Client", var Status: String = "Active",
    var CountryID: Int = 1, var CreationDate: String = "", var FaceBookUID: String = "", var GoogleUID: String = "",
    var AppleUID: String = ""
)

/** Prices and OwnerShare in USD; Laundry 1 = the dress goes to the laundry after a return. */
class Dress(
    var ID: Int = 0, var DressName: String = "", var DressImage: String = "", var Designer: String = "",
    var Size: String = "", var RetailPrice: Double = 0.0, var RentalPrice: Double = 0.0, var OwnerID: Int = 0,
    var Status: String = "Available", var isApproved: Int = 1, var Active: Int = 1, var Category: String = "",
    var OwnerShare: Double = 0.0, var Laundry: Int = 1, var CreationDate: String = ""
)

/** A calendar entry; SendToLaundry: 2 not sent, 1 at the laundry, 0 back. */
class Entry(
    var ID: Int = 0, var AppointmentType: String = "", var MemberID: Int = 0, var OccasionID: Int = 0,
    var CountryID: Int = 1, var DateTimeFrom: String = "", var DateTimeTo: String = "", var NumberOfVisitors: Int = 0,
    var AgreementID: Int = 0, var Dresses: MutableList<Int> = mutableListOf(), var Returned: Int = 0,
    var ReturnedDate: String = "", var SendToLaundry: Int = 2, var LaundrySendDate: String = "",
    var LaundryReturnDate: String = "", var isFinalPayment: Int = 0
)

/** Days: the recurring week days, e.g. "Mon,Wed". */
class Task(
    var ID: Int = 0, var Title: String = "", var Description: String = "", var Status: String = "Pending",
    var MemberID: Int = 0, var DateFrom: String = "", var DateTo: String = "", var CreationDate: String = "",
    var Recurring: Int = 0, var Days: String = "", var Color: String = ""
)

class Rental(var DressID: Int = 0, var MemberID: Int = 0, var RentalDate: String = "", var ReturnDate: String = "")

/** What a supplier is owed for one dress, in USD. */
class Balance(
    var SupplierID: Int = 0, var DressID: Int = 0, var Price: Double = 0.0, var Received: Double = 0.0,
    var Total: Double = 0.0, var RentalCount: Int = 0, var PickupDate: String = "", var Section: String = "",
    var Discount: Double = 0.0
)

/** A payment to a supplier: Amount (USD) paid in the currency CurrencyID, per dress in Lines. */
class Payment(
    var ID: Int = 0, var SupplierID: Int = 0, var CurrencyID: Int = 1, var Date: String = "", var Amount: Double = 0.0,
    var Signature: String = "", var SignatureDate: String = "", var Lines: MutableList<Line> = mutableListOf()
)

class Line(var DressID: Int = 0, var Amount: Double = 0.0, var OwnerShare: Double = 0.0, var Discount: Double = 0.0)

class Seed(
    var countries: MutableList<Country> = mutableListOf(), var currencies: MutableList<Currency> = mutableListOf(),
    var occasions: MutableList<Occasion> = mutableListOf(), var calendarTypes: MutableList<String> = mutableListOf(),
    var members: MutableList<Member> = mutableListOf(), var dresses: MutableList<Dress> = mutableListOf(),
    var calendar: MutableList<Entry> = mutableListOf(), var tasks: MutableList<Task> = mutableListOf(),
    var rentals: MutableList<Rental> = mutableListOf(), var balances: MutableList<Balance> = mutableListOf(),
    var payments: MutableList<Payment> = mutableListOf(), var agreementSignatures: MutableMap<Int, String> = mutableMapOf()
) {
    /** Turns every "<days> HH:mm" date into a date relative to [today]. */
    fun resolve(today: LocalDate): Seed {
        val at = { s: String ->
            if (s.isBlank()) "" else s.trim().split(' ').let {
                today.plusDays(it[0].toLong()).atTime(LocalTime.parse(it.getOrElse(1) { "00:00" })).format(FORMAT)
            }
        }
        members.forEach { it.CreationDate = at(it.CreationDate) }
        dresses.forEach { it.CreationDate = at(it.CreationDate) }
        calendar.forEach {
            it.DateTimeFrom = at(it.DateTimeFrom); it.DateTimeTo = at(it.DateTimeTo); it.ReturnedDate = at(it.ReturnedDate)
            it.LaundrySendDate = at(it.LaundrySendDate); it.LaundryReturnDate = at(it.LaundryReturnDate)
        }
        tasks.forEach { it.DateFrom = at(it.DateFrom); it.DateTo = at(it.DateTo); it.CreationDate = at(it.CreationDate) }
        rentals.forEach { it.RentalDate = at(it.RentalDate); it.ReturnDate = at(it.ReturnDate) }
        balances.forEach { it.PickupDate = at(it.PickupDate) }
        payments.forEach { it.Date = at(it.Date); it.SignatureDate = at(it.SignatureDate) }
        return this
    }

    companion object {
        val FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        fun now(): String = LocalDateTime.now().format(FORMAT)
    }
}
