/*
 * Shows a supplier's previous signed payments as a paged list and lets the user replace a
 * payment's signature. onCreateView inflates the view once, requests the first page and adds a
 * scroll listener that requests each later page. getPayments asks for items starting at loadIndex
 * equal to the current list size, then passes the outcome to SignaturesUpdateRunnable or
 * ResetPaymentsRunnable on the UI thread. Those runnables read and change this fragment's list,
 * flags and views. A signature from AddSignatureDialog comes back through onDataPass and is
 * uploaded, and on success the list is cleared and reloaded from the start.
 */
package com.prinelix.thehourdress.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.prinelix.thehourdress.MainActivity
import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.PreviousPayments
import com.prinelix.thehourdress.dialogs.AddSignatureDialog
import com.prinelix.thehourdress.utls.AppPreferences
import com.prinelix.thehourdress.utls.Constants
import com.prinelix.thehourdress.utls.Utls

import java.io.ByteArrayInputStream
import java.util.ArrayList

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class FragmentSuppliersSignature : Fragment(),
    AddSignatureDialog.OnDataPass {

    /**
     * Inflated once and kept, so a later onCreateView returns the same view and already loaded
     * list without a new request.
     */
    private var myFragmentView: View?=null
    var memberType=""
    var memberID="0"


    /**
     * Uploads only when the dialog reports RESULT_OK for a nonzero payment ID, sending an empty
     * amount and this fragment's supplierID.
     */
    override fun onDataPass(resultCode: Int,signature:Bitmap,supplierPaymentID:Int) {
        if(resultCode ==Activity.RESULT_OK && signature != null &&supplierPaymentID!=0)
          uploadImage(signature,supplierPaymentID.toString(),"",supplierID)
    }

    override fun onResume() {
        super.onResume()
        memberType =  (activity as MainActivity).memberType
        memberID =  (activity as MainActivity).memberID
        (activity as MainActivity).searchLayout.visibility = View.GONE
        // Because the cached view keeps its list, the next page that arrives after returning
        // installs a new adapter over the whole list instead of notifying an inserted range.
        isFirstRun =true
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        //旧来のビューの存在可否を確認
        if(myFragmentView ==null){
            myFragmentView = inflater.inflate(
                R.layout.fragment_suppliers_signatures,
                container, false
            )
            (activity as MainActivity).searchLayout.visibility = View.GONE
            // The first page is requested below, before onResume runs.
            memberID = (activity as MainActivity).memberID


            // Without arguments supplierID stays "0", so getPayments requests nothing and the list
            // stays empty.
            this.arguments?.let {
                val args = FragmentSuppliersSignatureArgs.fromBundle(
                    it
                )
                //引数がある場合のみサプライヤIDを取得
                supplierID = args.supplierId
            }
            loadMoreProgressBar = myFragmentView!!.findViewById(R.id.load_more_suppliers_signature)
            recyclerView =  myFragmentView!!.findViewById(R.id.suppliers_signature_recyclerview)
            progressBar = myFragmentView!!.findViewById(R.id.fragment_suppliers_signature_progressbar)
            noResultFound = myFragmentView!!.findViewById(R.id.fragment_suppliers_signature_no_results_found)
            noResultFound.visibility = View.GONE

            // Both flags are set before the first request so SignaturesUpdateRunnable creates the
            // adapter instead of notifying one that does not exist yet.
            isLoading = false
            isFirstRun = true
            recyclerView.setHasFixedSize(true)
            recyclerView.setItemViewCacheSize(20)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            (recyclerView.layoutManager as LinearLayoutManager).isItemPrefetchEnabled = true
            (recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 20
            getPayments()
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 最後の項目まで表示されたら次のページを読み込む
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Only downward scrolls count. With 20 items loaded, reaching position 19
                    // requests the next page with loadIndex 20, and isLoading blocks repeat
                    // requests until a runnable clears it.
                    if (dy > 0 && !isLoading && !isLastPage &&
                        layoutManager.findLastVisibleItemPosition() == paymentsList.size - 1) {
                        isLoading = true
                        loadMoreProgressBar.visibility = View.VISIBLE
                        getPayments()
                    }
                }
            })
        }
        return myFragmentView
    }

     internal fun getPayments() {
        // With no supplier, neither progress view is shown and no runnable runs.
        if(supplierID!="0" &&supplierID!=""){
            progressBar.visibility =View.VISIBLE
            // The size before the request is both the server's loadIndex and the start of the
            // range later reported as inserted.
            val oldCount =   paymentsList.size
            var countInsertedItems = 0
            var success =false
            AppPreferences.init(requireContext())
            val url = "GetPreviousSignatures?MemberID="+memberID+
                    "&SupplierID="+supplierID+"&loadIndex="+oldCount+
                    "&CountryID="+AppPreferences.countryID


            // Set on every call because the failure runnable resets FuelManager.instance.
            FuelManager.instance.basePath = Constants.baseUrl
            Utls.print("suupplier",Constants.baseUrl+url)

            runBlocking {
                val task = async {
                    url.httpGet()
                        .header(
                            mapOf(
                                "Accept-Language" to "jp",
                                "Accept-Charset" to "UTF-8",
                                "Content-Type" to "application/json",
                                "Accept" to "application/json"
                            )
                        ).responseString { _, _, result ->
                            // The user may have left the screen before the response arrived.
                            if (!isAdded) return@responseString
                            try {
                                if (result is Result.Success) {
                                    // A JSON null body becomes an empty list, which is treated as
                                    // the last page.
                                    val itemsList: List<PreviousPayments> =
                                        Gson().fromJson(result.get(), Array<PreviousPayments>::class.java)?.toList()
                                            ?: ArrayList()
                                    // An empty page stops the scroll listener from requesting more
                                    // until an upload resets isLastPage.
                                    if (itemsList.isEmpty())
                                        isLastPage = true
                                    paymentsList.addAll(itemsList)
                                    // For example, 20 items before and a page of 20 gives 20,
                                    // notified at positions 20 to 39.
                                    countInsertedItems = paymentsList.size - oldCount
                                    isLoading = false
                                    success = true
                                }

                                // A non-success result leaves success false and goes to
                                // ResetPaymentsRunnable, as does any exception thrown while
                                // handling the response.
                                if (success) {
                                    requireActivity().runOnUiThread(SignaturesUpdateRunnable(this@FragmentSuppliersSignature,countInsertedItems,oldCount))
                                } else {
                                    requireActivity().runOnUiThread(ResetPaymentsRunnable(this@FragmentSuppliersSignature))
                                }
                            } catch (e: Exception) {
                                requireActivity().runOnUiThread(ResetPaymentsRunnable(this@FragmentSuppliersSignature))
                            }
                        }
                }
                task.await()
            }
        }
    }



    internal lateinit var recyclerView: RecyclerView
    /**
     * "0" or an empty string means no supplier, and getPayments then skips the request.
     */
    internal var supplierID ="0"
    /**
     * The adapter holds this list object, so a page must be added to it before the runnable
     * notifies the range.
     */
    internal var paymentsList: MutableList<PreviousPayments> = ArrayList()
    internal var isLoading =false
    /**
     * While true, the next loaded page installs a new adapter; SignaturesUpdateRunnable clears it
     * once the list is non-empty.
     */
    internal var isFirstRun =true
    internal lateinit var progressBar: ProgressBar
    internal lateinit var loadMoreProgressBar: LinearLayout
    /**
     * Set when a page comes back empty and cleared only after a successful signature upload.
     */
    internal  var isLastPage =false
    internal  lateinit var  noResultFound: TextView

    /**
     * Navigation happens only for admin members; for anyone else the tap does nothing.
     */
    internal fun gotoDressDetails(dressID:Int) {
        if(memberType == Constants.memberTypeAdmin){
            val action =
                FragmentDressDirections.actionDressDetailsDressId( dressID.toString())
            requireView().findNavController().navigate(action)
        }
    }

    internal fun updateSignatureImage(supplierPaymentID:Int) {
        val dialog = AddSignatureDialog()
        // Setting this fragment as the target lets the dialog return its result through
        // onDataPass.
        dialog.setTargetFragment(this@FragmentSuppliersSignature, 0)
        val args = Bundle()
        // The dialog reads its mode and the payment to update from these argument keys.
        args.putInt("DialogType", Constants.showDialogUpdateSignature)
        args.putInt("SupplierPaymentID",supplierPaymentID)
        dialog.arguments = args
        dialog.show(requireFragmentManager(),null)

    }

    private fun uploadImage(bitmap: Bitmap, supplierPaymentID: String,amount:String,supplierID:String) {
        progressBar.visibility = View.VISIBLE
        val bytes = java.io.ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value 0 passed to compress.
        Utls.getResizedBitmap(bitmap,400,600)
            .compress(
            Bitmap.CompressFormat.PNG,
            0,
            bytes
        )
        val byteArray = bytes.toByteArray()

        val inputStream  = ByteArrayInputStream(byteArray)
        // The range includes both ends, so two uploads can get the same file name.
        val randomNum = (0..100000).random()
        val fileName ="Signature_$randomNum.png"

        // Execute the file upload request
        "${Constants.baseUrl}AddSupplierPaymentSignature"
            .httpUpload(
                parameters = listOf("SupplierPaymentID" to supplierPaymentID,
                    "Amount" to amount,
                    "SupplierID" to supplierID,
                    "CountryID" to AppPreferences.countryID,
                    "CurrencyID" to AppPreferences.currencyID
                ))
            .add(
                BlobDataPart(
                    filename = fileName,
                    contentType = "image/png",
                    inputStream = inputStream,
                    name = "image"
                )
            )
            .header(
                mapOf(
                    "Content-Type" to "multipart/form-data; boundary=-------kjqdgfljhsgdfljhgsdlfjhgasdf",
                    "Content-Length" to "92137",
                    "DNT" to "1",
                    "Connection" to "keep-alive",
                    "Upgrade-Insecure-Requests" to "1",
                    "Cache-Control" to "max-age=0"
                )
            )
            .responseString { _, _, result ->
                // The upload no longer holds the screen, so the user may have left it meanwhile.
                if (!isAdded) return@responseString
                // On failure the progress bar is only hidden, and the list is left as it was.
                progressBar.visibility = View.GONE
                // A new empty list plus isFirstRun makes getPayments reload from loadIndex 0 and
                // build a fresh adapter over the new list, and isLastPage lets it page again. The
                // old adapter still holds the previous list.
                if (result is Result.Success) {
                    // 署名の更新後に一覧を読み込み直す
                    paymentsList = ArrayList()
                    isFirstRun = true
                    isLastPage = false
                    getPayments()
                }
            }
    }


}
