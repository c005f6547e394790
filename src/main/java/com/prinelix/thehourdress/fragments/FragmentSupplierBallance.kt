/*
 * Loads one supplier's balance from GetSupplierBallance, turns it into a flat list of section
 * headers, dress rows and payment-date rows, and shows it through SuppliersBallanceRVAdapter.
 * Dress rows carry an isChecked flag that the adapter's selection callback and selectionChanged
 * keep in step with the Add payment button. The button opens AddSignatureDialog, whose signature
 * comes back through onDataPass. It is then uploaded to AddSupplierPaymentSignature with the
 * selected dresses and their converted total. A successful upload reloads the balance, which
 * rebuilds the list and clears the selection.
 */
package com.prinelix.thehourdress.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpUpload
import com.google.android.material.button.MaterialButton
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.adapters.SuppliersBallanceRVAdapter
import com.prinelix.thehourdress.data.SupplierBallance
import com.prinelix.thehourdress.data.SupplierPaymentsDate
import com.prinelix.thehourdress.data.SupplierPaymentsParent
import com.prinelix.thehourdress.data.SupplierPaymentsSection
import com.prinelix.thehourdress.dialogs.AddSignatureDialog
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.json.JSONObject

/**
 * A supplier's balance: what is owed per dress, grouped by section, then the payments made, by
 * date. An admin long-presses to select dress rows and records their total as a payment signed by
 * the supplier.
 */
class FragmentSupplierBallance : Fragment(), AddSignatureDialog.OnDataPass {

    private var myFragmentView: View? = null
    /**
     * Whose balance is shown and paid; also sent as SupplierID with a new payment.
     */
    private var memberID = "0"
    /**
     * Overwritten by each balance row, so the button label uses the symbol of the last row read.
     */
    private var currencySymbol = ""
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var noResultFound: TextView
    private lateinit var addPaymentBtn: MaterialButton
    /**
     * Mixed rows for the adapter: SupplierPaymentsSection headers, SupplierBallance dress rows and
     * SupplierPaymentsDate rows; filtering by type picks the dress rows out.
     */
    private var supplierBallanceList: MutableList<SupplierPaymentsParent> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.fragment_supplier_ballance, container, false)
            arguments?.let {
                memberID = FragmentSupplierBallanceArgs.fromBundle(it).memberId
            }
            // "0" stands for the logged-in member's own balance.
            if (memberID == "0") memberID = (activity as MainActivity).memberID

            recyclerView = myFragmentView!!.findViewById(R.id.supplier_ballance_recyclerview)
            progressBar = myFragmentView!!.findViewById(R.id.supplier_ballance_progressbar)
            noResultFound = myFragmentView!!.findViewById(R.id.supplier_ballance_no_results_found)
            addPaymentBtn = myFragmentView!!.findViewById(R.id.supplier_ballance_add_payment_btn)
            noResultFound.visibility = View.GONE
            // Hidden until at least one dress row is checked.
            addPaymentBtn.visibility = View.GONE
            addPaymentBtn.setOnClickListener { showPaymentDialog() }
            myFragmentView!!.findViewById<MaterialButton>(R.id.supplier_ballance_previous_payments_btn)
                .setOnClickListener {
                    // The previous-payments screen gets memberID after the "0" replacement above.
                    requireView().findNavController()
                        .navigate(FragmentSupplierBallanceDirections.actionSupplierSignature(memberID))
                }

            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            getSupplierBallance()
        }
        return myFragmentView
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).searchLayout.visibility = View.GONE
        (activity as MainActivity).searchDressesLayout.visibility = View.GONE
    }

    override fun onDataPass(resultCode: Int, signature: Bitmap, supplierPaymentID: Int) {
        // Any other result code uploads nothing.
        if (resultCode == Activity.RESULT_OK)
            uploadPayment(signature)
    }

    private fun getSupplierBallance() {
        progressBar.visibility = View.VISIBLE
        AppPreferences.init(requireContext())
        // CountryID comes from the saved preferences, so balances follow the selected country.
        val url = "GetSupplierBallance?MemberID=$memberID&CountryID=${AppPreferences.countryID}"
        // Needed because the request URL is relative.
        FuelManager.instance.basePath = Constants.baseUrl
        Utls.print("ballance", Constants.baseUrl + url)

        url.httpGet().responseString { _, _, result ->
            // The request does not hold the screen, so the user may have left it meanwhile.
            if (!isAdded) return@responseString
            // The progress bar is hidden for success and failure alike.
            requireActivity().runOnUiThread {
                progressBar.visibility = View.GONE
                result.fold({ data ->
                    Utls.print("data", data)
                    // A "-1" body leaves the current list as it is, and the empty check below
                    // still runs.
                    if (data.trim() != "-1") {
                        try {
                            showBallance(JSONObject(data))
                        } catch (e: Exception) {
                            Utls.print("error", e.toString())
                        }
                    }
                }, {
                    Utls.print("error", it.toString())
                })
                // Checked after every reply, so a failed first load shows the message.
                noResultFound.visibility =
                    if (supplierBallanceList.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Rebuilds the list: a header per balance section followed by its dress rows, then a
     * "Payments" header followed by one row per payment date.
     */
    private fun showBallance(jsonObject: JSONObject) {
        val balances = ArrayList<SupplierBallance>()
        // getJSONArray throws when "Balance" is missing; the catch in getSupplierBallance only
        // logs it.
        val balanceArray = jsonObject.getJSONArray("Balance")
        for (i in 0 until balanceArray.length()) {
            val obj = balanceArray.getJSONObject(i)
            currencySymbol = obj.optString("Symbol")
            // The payments recorded here and on the signatures screen are in this currency.
            AppPreferences.currencyID = obj.optString("CurrencyID")
            // Missing Price, Received, Total and Discount default to "0" and a missing Rate to
            // "1", so the amounts can still be parsed as numbers.
            balances.add(
                SupplierBallance(
                    obj.optString("SupplierID"), obj.optString("DressID"),
                    obj.optString("DressName"), obj.optString("DressImage"),
                    obj.optString("Price", "0"), obj.optString("Received", "0"),
                    obj.optString("Total", "0"), obj.optInt("RentalCount"),
                    obj.optString("PickupDate"), obj.optString("Section"), false,
                    obj.optString("Discount", "0"), obj.optString("Rate", "1"),
                    obj.optString("Symbol"), obj.optString("CurrencyID")
                )
            )
        }

        // Cleared only after the balance rows parsed, so a bad Balance array keeps the old list.
        supplierBallanceList.clear()
        // groupBy keeps sections in order of first appearance and rows in reply order; e.g. rows
        // in sections A, B, A give header A, both A rows, header B, the B row.
        for ((section, rows) in balances.groupBy { it.section }) {
            supplierBallanceList.add(SupplierPaymentsSection(section))
            supplierBallanceList.addAll(rows)
        }
        val datesArray = jsonObject.getJSONArray("PaymentDates")
        // The Payments header is added only when there is at least one payment date.
        if (datesArray.length() > 0)
            supplierBallanceList.add(SupplierPaymentsSection("Payments"))
        for (i in 0 until datesArray.length()) {
            val obj = datesArray.getJSONObject(i)
            supplierBallanceList.add(
                SupplierPaymentsDate(
                    obj.optString("PaymentDate"), obj.optString("Amount", "0"),
                    obj.optInt("Count"), obj.optString("Symbol"), obj.optString("CurrencyID")
                )
            )
        }

        // A new adapter is built on every load around the same list instance.
        recyclerView.adapter = SuppliersBallanceRVAdapter(
            supplierBallanceList,
            { type: String, id: String, currencyID: String -> itemClicked(type, id, currencyID) },
            { multiSelect: Boolean, _: Boolean, _: Int -> selectionChanged(multiSelect) }
        )
        // Starts a fresh load with no dress checked and the button hidden.
        selectionChanged(false)
    }

    private fun itemClicked(type: String, id: String, currencyID: String) {
        // The adapter reports the row type by name; payment-date rows open that date's payments,
        // and every other row opens dress details with id as the dress ID.
        val action = if (type == "SupplierPaymentsDate")
            FragmentSupplierBallanceDirections.actionSupplierPaymentDate(id, memberID, currencyID)
        else
            FragmentSupplierBallanceDirections.actionDressDetailsDressId(id)
        requireView().findNavController().navigate(action)
    }

    /**
     * Outside multi-select the adapter reports multiSelect false, which drops the selection.
     * Otherwise the button shows the total of the selected rows.
     */
    private fun selectionChanged(multiSelect: Boolean) {
        val balances = supplierBallanceList.filterIsInstance<SupplierBallance>()
        // Leaving multi-select unchecks every dress row, which also empties what selectedAmount
        // and uploadPayment use.
        if (!multiSelect) balances.forEach { it.isChecked = false }
        if (balances.none { it.isChecked }) {
            addPaymentBtn.visibility = View.GONE
            return
        }
        // e.g. two checked rows worth 100 and 50 after conversion give a label built from 150.0
        // and the currency symbol.
        addPaymentBtn.text =
            "Add payment: ${Utls.priceStringFormatter(selectedAmount().toString())} $currencySymbol"
        addPaymentBtn.visibility = View.VISIBLE
    }

    /**
     * The selected rows' totals in the balance's currency, as the rows show them.
     */
    private fun selectedAmount(): Double =
        supplierBallanceList.filterIsInstance<SupplierBallance>().filter { it.isChecked }
            .sumOf { it.total.toDouble() * it.rate.toDouble() }

    private fun showPaymentDialog() {
        val dialog = AddSignatureDialog()
        // The target fragment is how the signature reaches onDataPass.
        dialog.setTargetFragment(this, 0)
        val args = Bundle()
        // The arguments carry the payment dialog type and SupplierPaymentID 0, matching the new
        // payment uploadPayment sends.
        args.putInt("DialogType", Constants.showDialogPayment)
        args.putInt("SupplierPaymentID", 0)
        dialog.arguments = args
        dialog.show(parentFragmentManager, null)
    }

    /**
     * Records a new payment (SupplierPaymentID 0) of the selected total for the selected dresses,
     * signed by the supplier, then reloads the balance.
     */
    private fun uploadPayment(signature: Bitmap) {
        // The amount sent is selectedAmount: each checked row's Total times its Rate, e.g. "100"
        // and "3.5" add 350.0, read from the rows checked when the signature returns. A
        // non-numeric value throws NumberFormatException. CurrencyID is the one showBallance last
        // stored.
        progressBar.visibility = View.VISIBLE
        // Comma-joined IDs of the checked dress rows, e.g. "12,15".
        val dressIDs = supplierBallanceList.filterIsInstance<SupplierBallance>()
            .filter { it.isChecked }.joinToString(",") { it.dressID }
        val bytes = ByteArrayOutputStream()
        // Same resize and PNG encoding as the agreement signature upload; PNG ignores the 0
        // quality.
        Utls.getResizedBitmap(signature, 400, 600).compress(Bitmap.CompressFormat.PNG, 0, bytes)
        val fileName = "Signature_${(0..100000).random()}.png"

        "${Constants.baseUrl}AddSupplierPaymentSignature"
            .httpUpload(
                parameters = listOf(
                    "SupplierPaymentID" to "0",
                    "Amount" to selectedAmount().toString(),
                    "SupplierID" to memberID,
                    "CountryID" to AppPreferences.countryID,
                    "CurrencyID" to AppPreferences.currencyID,
                    "DressIDs" to dressIDs
                )
            )
            .add(
                BlobDataPart(
                    filename = fileName,
                    contentType = "image/png",
                    inputStream = ByteArrayInputStream(bytes.toByteArray()),
                    name = "image"
                )
            )
            .responseString { _, _, result ->
                // The upload does not hold the screen, so the user may have left it meanwhile.
                if (!isAdded) return@responseString
                // All view changes from the reply happen on the main thread.
                requireActivity().runOnUiThread {
                    progressBar.visibility = View.GONE
                    // component1 is the body on success and null on failure; only a trimmed body
                    // of "1" counts as saved.
                    if (result.component1()?.trim() == "1") {
                        Toast.makeText(requireActivity(), "Success", Toast.LENGTH_LONG).show()
                        // Reloading rebuilds the list from the server and clears the selection
                        // through showBallance.
                        getSupplierBallance()
                    } else {
                        Toast.makeText(requireActivity(), "Something went wrong, please try later.", Toast.LENGTH_LONG).show()
                    }
                }
            }
    }
}
