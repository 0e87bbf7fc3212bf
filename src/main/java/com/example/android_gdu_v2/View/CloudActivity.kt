/*
 * Shows the cloud file list: it loads and sorts entries through CloudActivityViewModel, moves
 * through folders and shows a quota or payment banner. It also handles uploads, downloads,
 * multi-select and the file and folder option sheets. Most user actions start a Main-dispatcher
 * coroutine with a KProgressHUD, ask the view model to reload the list with the current
 * sortMethod, then call updateRecyclerViewAndHud, which rebuilds the adapter and closes that HUD.
 * Folder depth is tracked in currentLevel and in the shared Constants.GOOGLE_FOLDER_LEVEL and
 * GOOGLE_FOLDER_NAME tables, which viewFile and lastPage keep in step. Picker, display and
 * shared-link screens report back through onActivityResult, using the request codes declared here.
 */
package com.example.android_gdu_v2.View

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.android_gdu_v2.CloudFileRecyclerAdapter
import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Constants.Companion.FROM_SHARED_LINK
import com.example.android_gdu_v2.Constants.Companion.RETURN_FROM_DISPLAY
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Methods.checkToken
import com.example.android_gdu_v2.Methods.createHud
import com.example.android_gdu_v2.Methods.removeHud
import com.example.android_gdu_v2.Methods.showTempHud
import com.example.android_gdu_v2.Methods.twoDigits
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.OperateType
import com.example.android_gdu_v2.R
import com.example.android_gdu_v2.SharePreferenceOperation
import com.example.android_gdu_v2.ViewModel.CloudActivityViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.picasso.Picasso
import kotlin.math.ceil
import kotlinx.android.synthetic.main.activity_cloud.*
import kotlinx.android.synthetic.main.file_option_bottom_sheet.view.*
import kotlinx.android.synthetic.main.upload_option_bottom_sheet.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("SetTextI18n")
class CloudActivity : AppCompatActivity() {

    /**
     * Created on first access through ViewModelProvider, so the same view model outlives
     * configuration changes of this activity.
     */
    val viewModel: CloudActivityViewModel by lazy { ViewModelProvider(this).get(
        CloudActivityViewModel::class.java)
    }

    /**
     * Set by the first back press at the root level and cleared 2000 ms later; a second press
     * while it is true closes the activity.
     */
    private var doubleBackToExitPressedOnce = false //double click quit

    //data for first loading
    var hasBanner = false
    /**
     * Cleared by judgeBanner when the payment has expired; the upload sheet reads it before
     * opening the picker. judgeBanner never sets it back to true.
     */
    var ableToUpload = true
    /**
     * True only when paymentInfo's paymentType is 4; subscribeUrl does nothing while it is true.
     */
    var isSharedAccount = false
    /**
     * Read from the "paymentInfo" intent extra on every judgeBanner call.
     */
    var paymentInfoResponse: PaymentInfoResponse? = null
    /**
     * Last storage usage fetched by judgeBanner; it stays null until that request first succeeds.
     */
    var storageResponse: StorageResponse? = null

    //data for searching
    var showSearchBar = false

    //data for uploading
    val REQUEST_PERMISSION = 155
    /**
     * Request code for the file picker started in extendUploadOptionDialog and matched in
     * onActivityResult; REQUEST_PERMISSION plays the same role for the storage permission request.
     */
    val PHOTO_FROM_GALLERY = 117

    //data for downloading
    lateinit var myFileResponse : ACSFileContent

    //customize folder recyclerview
    var currentLevel = 1
    /**
     * Passed to the adapter constructor, so a change only shows once updateRecyclerView builds a
     * new adapter.
     */
    var showCheckbox = false
    /**
     * Rebuilt on every updateRecyclerView call; selectFile, multiSelectAll and the search
     * listeners always work on the most recent instance.
     */
    lateinit var cloudAdapter: CloudFileRecyclerAdapter

    //customize sort method
    var sortMethod = 0


    /**
     * Builds the screen, wires the observers, the folder popup and the sort spinner, then loads
     * the first list on a coroutine. The sort choice is restored from SharedPreferences under
     * "sortArray"/"position".
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud)

        // This HUD covers the first load and is closed by whichever getFileData or failure path
        // runs below.
        val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
        //this is the list for sorting method, using hard code on resource strings
        val sortArray: ArrayList<String> = arrayListOf(
            getString(R.string.sortby_name_asc),
            getString(R.string.sortby_name_des),
            getString(R.string.sortby_date_new),
            getString(R.string.sortby_date_old),
            getString(R.string.sortby_size_large),
            getString(R.string.sortby_size_small)
        )
        //Retrieve last sort method from SharedPreference
        val lastSettingPosition = SharePreferenceOperation.getIntSharedPreference(this, "sortArray", "position")

        //status upper bar color
        val window = this.window
        window.statusBarColor = Color.parseColor("#F08300")

        //=================================================================
        //Observer that observes folder name
        viewModel.CURRENT_FOLDER_NAME().observe(this, object : Observer<String> {
            // Both observers below watch the same folder name: this one appends it to the search
            // hint, the other puts it in the folder title.
            override fun onChanged(folderName: String) {
                val hintTxt = getString(R.string.list_search_holder)
                folderSearch.queryHint = "$hintTxt $folderName"
            }
        })
        viewModel.CURRENT_FOLDER_NAME().observe(this, object : Observer<String> {
            override fun onChanged(folderName: String) {
                folderTitleName.text = folderName
            }
        })
        //=================================================================
        //observe how many files (or folders) are selected
        viewModel.selectedFileCount.observe(this, object : Observer<Int> {
            override fun onChanged(count: Int?) {
                // Count 0 and 1 use their own strings; any other value, including null, goes
                // through the format string with the count as its argument.
                when (count) {
                    0 -> {
                        multiSelectCount.text = getString(R.string.item_selected_no)
                    }
                    1 -> {
                        multiSelectCount.text = getString(R.string.item_selected_one)
                    }
                    else -> {
                        multiSelectCount.text = getString(R.string.item_selected_multi_android, count)
                    }
                }
            }
        })
        // Item ids 1 and 2 are the ids FolderMenuListener receives for rename and delete of the
        // current folder.
        val popup = PopupMenu(this, folderPopupMenuBtn)
        //adding option items in folder popup menu (ellipsis in the folder status bar)
        popup.menu.add(Menu.NONE,
            1,
            1,
            getString(R.string.action_rename_folder))
        popup.menu.add(Menu.NONE,
            2,
            2,
            getString(R.string.action_delete_folder))
        popup.setOnMenuItemClickListener(FolderMenuListener(this@CloudActivity))

        //when click the ellipsis, display the folder popup menu
        folderPopupMenuBtn.setOnClickListener(FolderPopupClickListener(popup))

        //Bind the sorting method list on Spinner object (the spinner is displayed on the top bar)
        sortSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sortArray)
        // The position is an index into sortArray and is passed straight on as sortMethod, so
        // reordering sortArray changes what every stored position means.
        sortSpinner.setSelection(0, false)
        // Each selection saves the position and reloads the list under a new HUD of its own.
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stored before the reload, so the choice survives even when the reload fails.
                SharePreferenceOperation.writeSharedPreference(this@CloudActivity, "sortArray", "position", position)
                val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
                getFileData(position, mHud)
            }

        }


        // The order matters: fetchResponseList finishes before the first file list is requested,
        // and judgeBanner runs only after that request.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.fetchResponseList()
                //Restore last setting if exists or use default sort method
                if (lastSettingPosition != 404) {
                    // This also moves the spinner to the stored position, which can fire
                    // onItemSelected and start a second reload with its own HUD.
                    sortSpinner.setSelection(lastSettingPosition as Int)
                    getFileData(lastSettingPosition, mHud)
                } else {
                    getFileData(0, mHud)
                }
                //check payment type, storage space limit, etc ··· all causes about banner
                judgeBanner()
            } catch (e: Exception) {
                // Any exception in this block, judgeBanner's included, still refreshes the list
                // view and closes the loading HUD with a failure label.
                updateRecyclerViewAndHud(HudType.Fail, HudLabel.CommonFail, mHud)
            }


        }

    }

    /**
     * Decides the top banner in two stages. The first stage checks the payment expiry and returns
     * early on an expired payment. The second stage fetches storage usage and picks a banner from
     * paymentType and the used fraction.
     */
    fun judgeBanner() {
        paymentInfoResponse = intent.getSerializableExtra("paymentInfo") as PaymentInfoResponse
        if (paymentInfoResponse!!.result) {
            // Both values are in seconds. diff is negative or zero once storageExpireTimestamp has
            // passed.
            val now = System.currentTimeMillis() / 1000
            val diff : Double = (paymentInfoResponse!!.content.storageExpireTimestamp - now).toDouble()
            // Rounds the remaining time up to whole days: diff = 90000 s gives 90000 / 86400 ≈
            // 1.04, which becomes 2. This value is only shown in the paymentType 2 storage banner,
            // which is reached only when diff > 0.
            val numberOfDays : Int = ceil(diff / (60 * 60 * 24)).toInt()
            isSharedAccount = (paymentInfoResponse!!.content.paymentType == 4)
            // Every expired branch sets a red banner, clears ableToUpload and returns, so the
            // storage check below never runs for an expired payment of type 1, 2 or 4.
            when {
                paymentInfoResponse!!.content.paymentType == 2 -> {
                    // For type 2, a payment that has not expired also hides any banner; types 1
                    // and 4 leave the banner unchanged in that case.
                    if (diff <= 0) {
                        hasBanner = true
                        ableToUpload = false
                        bannerLayout.visibility = View.VISIBLE
                        bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerRed))
                        bannerText.text = getString(R.string.banner_expr)
                        return
                    } else {
                        hasBanner = false
                        bannerLayout.visibility = View.GONE
                    }
                }
                paymentInfoResponse!!.content.paymentType == 1 -> {
                    if (diff <= 0) {
                        hasBanner = true
                        ableToUpload = false
                        bannerLayout.visibility = View.VISIBLE
                        bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerRed))
                        bannerText.text = getString(R.string.banner_billing_issue_admin)
                        return
                    }
                }
                paymentInfoResponse!!.content.paymentType == 4 -> {
                    if (diff <= 0) {
                        hasBanner = true
                        ableToUpload = false
                        bannerLayout.visibility = View.VISIBLE
                        bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerRed))
                        bannerText.text = getString(R.string.banner_billing_issue_member)
                        return
                    }
                }
            }
            // Runs as a separate coroutine, so judgeBanner returns before the storage banner is
            // decided and callers go on at once to reload the list.
            CoroutineScope(Dispatchers.Main).launch {
                // A failed storage request leaves the banner as it is.
                storageResponse = try { viewModel.getStorageResponse() } catch (e: Exception) { return@launch }
                // Used over total as a fraction: 850 of 1000 gives 0.85, shown as 85 in the
                // percentage banners.
                val percentage: Double = storageResponse!!.useSizeOriginal.toDouble() / storageResponse!!.totalSizeOriginal
                //show banner according to storage usage
                when {
                    // For type 4, the when picks its first true branch. When majorPaymentType is
                    // 2, only a full quota (≥ 1) shows the grey banner and the 80–100 % warning is
                    // skipped.
                    paymentInfoResponse!!.content.paymentType == 4 -> {
                        when {
                            paymentInfoResponse!!.content.majorPaymentType == 2 -> {
                                if (percentage >= 1) {
                                    this@CloudActivity.hasBanner = true
                                    bannerLayout.visibility = View.VISIBLE
                                    bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerGrey))
                                    bannerText.text = getString(R.string.banner_out_limit_member)
                                } else {
                                    this@CloudActivity.hasBanner = false
                                    bannerLayout.visibility = View.GONE
                                }
                            }
                            (percentage > 0.8) && (percentage < 1) -> {
                                this@CloudActivity.hasBanner = true
                                bannerLayout.visibility = View.VISIBLE
                                bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerGrey))
                                bannerText.text =
                                    getString(R.string.banner_reached_limit_member_android, (percentage*100).toInt())
                            }
                            // Reached for type 4 with another majorPaymentType; a full quota gets
                            // the red banner, and the range (0.8, 1) is handled by the branch
                            // above.
                            percentage >= 1 -> {
                                this@CloudActivity.hasBanner = true
                                bannerLayout.visibility = View.VISIBLE
                                bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerRed))
                                bannerText.text = getString(R.string.banner_reached_nopercent_limit_member)
                            }
                            else -> {
                                this@CloudActivity.hasBanner = false
                                bannerLayout.visibility = View.GONE
                            }
                        }
                    }
                    paymentInfoResponse!!.content.paymentType == 2 -> {
                        when {
                            // Type 2 gets a banner only when the quota is full, and that banner
                            // names the days left from numberOfDays. Any lower usage hides it.
                            percentage >= 1 -> {
                                this@CloudActivity.hasBanner = true
                                bannerLayout.visibility = View.VISIBLE
                                bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerGrey))
                                bannerText.text =
                                    getString(R.string.banner_out_limit_days_android, numberOfDays)
                            }
                            else -> {
                                this@CloudActivity.hasBanner = false
                                bannerLayout.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        // Every other payment type warns in grey above 80 % and shows red from 100
                        // %. Exactly 0.8 or less hides the banner.
                        when {
                            (percentage > 0.8) && (percentage < 1) -> {
                                this@CloudActivity.hasBanner = true
                                bannerLayout.visibility = View.VISIBLE
                                bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerGrey))
                                bannerText.text =
                                    getString(R.string.banner_capacity_reached_android, (percentage*100).toInt())
                            }
                            percentage >= 1 -> {
                                this@CloudActivity.hasBanner = true
                                bannerLayout.visibility = View.VISIBLE
                                bannerLayout.setBackgroundColor(resources.getColor(R.color.bannerRed))
                                bannerText.text = getString(R.string.banner_capacity_limit_upgrade)
                            }
                            else -> {
                                this@CloudActivity.hasBanner = false
                                bannerLayout.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    // **********************************************************************************************
    // Methods to get all folders and files information with certain sorting method
    // **********************************************************************************************
    private fun getFileData(position: Int, mHud: KProgressHUD) {
        // Saved first, so later reloads after rename, delete, upload or navigation keep this sort
        // order.
        this@CloudActivity.sortMethod = position
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // No folder id is passed here, so which folder is listed is left to the view
                // model.
                viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                this@CloudActivity.updateRecyclerViewAndHud(HudType.None, HudLabel.None, mHud)
            } catch (e: Exception) {
                updateRecyclerViewAndHud(HudType.Fail, HudLabel.CommonFail, mHud)
                println(e)
            }
        }
    }

    // **********************************************************************************************
    // Refresh recyclerview
    // **********************************************************************************************
    fun updateRecyclerViewAndHud(hudType: HudType, hudLabel: HudLabel, mHud: KProgressHUD) {
        // The list is rebuilt before the HUD is closed, so the result label appears over the new
        // list.
        updateRecyclerView()
        removeHud(mHud, this@CloudActivity, hudType, hudLabel)
    }
    /**
     * Rebuilds the list view from scratch: new layout manager, new adapter and new search
     * listeners, so the current showCheckbox value and the latest data take effect.
     */
    private fun updateRecyclerView() {
        //clear recycled view pool before rebinding
        cloudRecyclerView.recycledViewPool.clear()
        // A new layout manager on every call resets the scroll position to the top.
        cloudRecyclerView.layoutManager = LinearLayoutManager(this@CloudActivity)
        // Starts empty and is replaced only if the observer below delivers a value during observe.
        var responseList: ArrayList<ACSFileContent> = ArrayList()
        // The list is read right after the observer is registered. The size check and the adapter
        // only see what the observer has delivered by then. Each call replaces the earlier observer.
        viewModel.ARRAY_lIST_RESPONSE().removeObservers(this)
        viewModel.ARRAY_lIST_RESPONSE().observe(this, object: Observer<ArrayList<ACSFileContent>>{
            override fun onChanged(list: ArrayList<ACSFileContent>) {
                responseList = list
            }
        })
        // An empty result hides the list and shows the two-part hint text in its place.
        if (responseList.size == 0) {
            cloudRecyclerView.visibility = View.GONE
            cloudRecyclerEmptyView.visibility = View.VISIBLE
            cloudRecyclerEmptyView.text = "${getString(R.string.empty_folder_hint1)}\n\n${getString(R.string.empty_folder_hint2)}"

        } else {
            cloudRecyclerView.visibility = View.VISIBLE
            cloudRecyclerEmptyView.visibility = View.GONE
        }
        //binding data to recyclerview (in the file list page)
        cloudAdapter = CloudFileRecyclerAdapter(responseList,
                { response : ACSFileContent -> viewFile(response, this@CloudActivity) },
                { response : ACSFileContent -> extendOptionDialog(response) },
            showCheckbox, {idx -> selectFile(idx) }, this)
        // Each click callback passed above goes to a method in this class: a tap opens the item
        // through viewFile, the option tap opens extendOptionDialog and a checkbox toggle calls
        // selectFile with the index.
        cloudRecyclerView.adapter = cloudAdapter
        // Both search views filter the same adapter; returning false leaves the default handling
        // of the search view in place.
        ACSSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                cloudAdapter.filter.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

        })
        folderSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                cloudAdapter.filter.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

        })

        // The adapter was just attached, so this only forces a full rebind of the new instance.
        cloudAdapter.notifyDataSetChanged()
    }


    // **********************************************************************************************
    // Actions for recyclerview click
    // **********************************************************************************************
    private fun selectFile(idx: Int) {
        // The view model holds the selection; redrawing every row makes the checkboxes show its
        // new state.
        viewModel.selectFile(idx)
        cloudAdapter.notifyDataSetChanged()
    }

    /**
     * Folders are opened in place and the list reloads; image and video files open
     * DisplayActivity; any other type only shows a HUD saying the type is not supported.
     */
    private fun viewFile(fileResponse: ACSFileContent, context: Context) {
        if (fileResponse.isFolder) {
            val mHud = createHud(this, HudLabel.CommonLoading)
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // checkToken runs before any shared folder state changes, so a failure there
                    // leaves the current folder as it was.
                    checkToken()
                    // The new folder is pushed under key size + 1. With the root at key 1, opening
                    // folder A stores it at key 2, and lastPage later removes that same key.
                    Constants.GOOGLE_CURRENT_FOLDER_ID = fileResponse.id
                    Constants.GOOGLE_FOLDER_LEVEL[Constants.GOOGLE_FOLDER_LEVEL.size + 1] = fileResponse.id
                    viewModel.SET_CURRENT_FOLDER_NAME(fileResponse.name)
                    // The name table grows in step with GOOGLE_FOLDER_LEVEL, so the two stay at
                    // the same size for lastPage.
                    Constants.GOOGLE_FOLDER_NAME[Constants.GOOGLE_FOLDER_NAME.size + 1] = fileResponse.name
                    viewModel.getFileListThroughACS(fileResponse.id, this@CloudActivity.sortMethod)
                    this@CloudActivity.statusBar.visibility = View.GONE
                    this@CloudActivity.folderStatusBar.visibility = View.VISIBLE
                    // Incremented only after the reload succeeds; the multi-select handlers use it
                    // to tell the root from a subfolder.
                    this@CloudActivity.currentLevel += 1
                    updateRecyclerViewAndHud(HudType.None, HudLabel.None, mHud)
                } catch (e: Exception) {
                    removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                    println(e)
                }
            }

        } else {
            // Keeps the major type: "video/mp4" becomes "video". The generic binary type is then
            // treated as an image.
            var mimeType = fileResponse.mimeType.split("/").first()
            mimeType = if (fileResponse.mimeType == "application/octet-stream") "image" else mimeType
            if (mimeType == "image" || mimeType == "video") {
                val intent = Intent(context, DisplayActivity::class.java)
                intent.putExtra("fileInfo", fileResponse)
                // With SERVICE_DRIVE equal to 1 the viewer gets webContentLink; otherwise it gets
                // downloadLink.
                if (Constants.SERVICE_DRIVE == 1) {
                    intent.putExtra("url", fileResponse.webContentLink)
                } else {
                    intent.putExtra("url", fileResponse.downloadLink)
                }
                intent.putExtra("mimeType", mimeType)
                // DisplayActivity may report "isDelete" or "isModify" back through
                // onActivityResult under RETURN_FROM_DISPLAY.
                startActivityForResult(intent, RETURN_FROM_DISPLAY)
            } else {
                showTempHud(this@CloudActivity, HudType.Fail, HudLabel.NotSupportFileExtension)
            }
        }
    }

    // **********************************************************************************************
    // Option dialog of a file or folder
    // **********************************************************************************************
    private fun extendOptionDialog(response: ACSFileContent) {
        // Builds the option sheet for one entry. The rename, share and delete listeners get the
        // activity, the dialog and the entry; download goes through the view model.
        val optionView = layoutInflater.inflate(R.layout.file_option_bottom_sheet, null)
        val dialog = BottomSheetDialog(this@CloudActivity)
        dialog.setContentView(optionView)

        // Folders hide download and get-link; images and videos keep every button; any other file
        // keeps get-link but hides download.
        when {
            response.isFolder -> {
                Picasso.get().load(R.mipmap.icon_folder_grey).into(optionView.fileImageView)
                optionView.optionDownloadBtn.visibility = View.GONE
                optionView.optionGetLinkBtn.visibility = View.GONE
            }
            (response.mimeType.split("/").first() == "image" || response.mimeType.split("/").first() == "video") -> {
                Picasso.get().load(response.thumbnailLink).placeholder(R.mipmap.icon_loading).into(optionView.fileImageView)
            }
            else -> {
                Picasso.get().load(response.thumbnailLink).placeholder(R.mipmap.icon_loading).into(optionView.fileImageView)
                optionView.optionDownloadBtn.visibility = View.GONE
            }
        }
        optionView.optionFileName.text = response.name
        // Folders show only the part of created_at before the first "T"; files show their size and
        // that same date.
        val sizeAndDateString =
            if (response.isFolder) {
                response.created_at.split("T")[0] //Display Date only (discard time)
            } else {
                val fileSize = response.size!!.toDouble()
                // Thresholds are powers of 1024: 1536 bytes is at least 1024 and below 1048576, so
                // it shows as twoDigits(1.5) followed by " KB".
                val sizeString : String =
                    when {
                        fileSize < 1024.0 -> twoDigits(fileSize).toString() + " Bytes"
                        fileSize < 1048576.0 -> twoDigits(fileSize / 1024.0).toString() + " KB"
                        fileSize < 1073741824.0 -> twoDigits(fileSize / 1048576.0).toString() + " MB"
                        else -> twoDigits(fileSize / 1073741824.0).toString() + " GB"
                    }
                "$sizeString | ${response.created_at.split("T")[0]}"
            }
        optionView.optionFileInfoText.text = sizeAndDateString
        optionView.optionRenameBtn.setOnClickListener(RenameClickListener(this@CloudActivity, dialog, response))
        optionView.optionGetLinkBtn.setOnClickListener(ShareClickListener(this@CloudActivity, dialog, response))
        optionView.optionDeleteBtn.setOnClickListener(DeleteClickListener(this@CloudActivity, dialog, response))
        optionView.optionDownloadBtn.setOnClickListener {
            dialog.dismiss()
            // The view model gets both callbacks: startDownload for the download notice and
            // requestPermission when storage permission is still needed.
            viewModel.downloadFile(response, this@CloudActivity, this@CloudActivity::startDownload, this@CloudActivity::requestPermission)
        }
        dialog.show()
    }

    // **********************************************************************************************
    // Renaming function
    // **********************************************************************************************
    fun renameFinish(mHud: KProgressHUD, result: Boolean) {
        // Only a successful rename reloads the list; a failure just closes the HUD with the
        // rename-failure label.
        if (result) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                    updateRecyclerViewAndHud(HudType.Success, HudLabel.RenameFileSuccess, mHud)
                } catch (e: Exception) {
                    removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                }
            }
        } else {
            removeHud(mHud, this, HudType.Fail, HudLabel.RenameFileFail)
        }
    }

    // **********************************************************************************************
    // Downloading function
    // **********************************************************************************************

    //onClicking callback, close the upper banner
    fun onClickCloseBanner(view: View) {
        this@CloudActivity.hasBanner = false
        bannerLayout.visibility = View.GONE
    }

    /**
     * Only shows the download notice; the transfer itself is started by the view model or by
     * onRequestPermissionsResult.
     */
    fun startDownload() {
        val snackbar = Snackbar.make(fileResponseLayout, getString(R.string.download_file_process), Snackbar.LENGTH_LONG)
        val tv: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv.autoSizeMaxTextSize
        }
        snackbar.show()
    }

    /**
     * Asks for both storage permissions under REQUEST_PERMISSION and keeps the file so
     * onRequestPermissionsResult can download it after the user answers.
     */
    fun requestPermission(fileResponse: ACSFileContent) {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
            REQUEST_PERMISSION)
        // The permission result arrives later through onRequestPermissionsResult, which reads this
        // field to know which file to download.
        myFileResponse = fileResponse
    }

    // **********************************************************************************************
    // Delete / create folder result
    // **********************************************************************************************
    fun operateResponse(mHud: KProgressHUD, result: Boolean, type: OperateType) {
        // Only DeleteFile and CreateFolder have their own labels; any other OperateType keeps
        // HudLabel.None.
        var hudLabel = HudLabel.None
        if (result) {
            when (type) {
                OperateType.DeleteFile -> hudLabel = HudLabel.DeleteFileSuccess
                OperateType.CreateFolder -> hudLabel = HudLabel.CreateFolderSuccess
                else -> {}
            }
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The banner is checked again because deleting or creating can change storage
                    // usage.
                    judgeBanner()
                    viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                    updateRecyclerViewAndHud(HudType.Success, hudLabel, mHud)
                } catch (e: Exception) {
                    removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                    println(e)
                }

            }
        } else {
            when (type) {
                OperateType.DeleteFile -> hudLabel = HudLabel.DeleteFileFail
                OperateType.CreateFolder -> hudLabel = HudLabel.CreateFolderFail
                else -> {}
            }
            removeHud(mHud, this, HudType.Fail, hudLabel)
        }
    }

    // **********************************************************************************************
    // following codes for uploading
    // *******************************************
    //permission for downloading
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first entry of grantResults, the write permission, decides whether the download
        // starts.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Methods.downLoad(myFileResponse, applicationContext)
                startDownload()
            } else {
                // On refusal, the snackbar action opens this app's system settings page so the
                // user can grant access there.
                val snackbar = Snackbar.make(fileResponseLayout, getString(R.string.access_msg), Snackbar.LENGTH_LONG)
                    .setAction(R.string.allow_access_btn,
                        object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", this@CloudActivity.packageName, null))
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }

                        })
                val tv: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tv.autoSizeMaxTextSize
                }

                snackbar.show()
            }
        }
    }

    //results from the file picker, the display page and the shared link page
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RETURN_FROM_DISPLAY and FROM_SHARED_LINK results are acted on only with RESULT_OK; a
        // cancelled picker is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PHOTO_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A picker result with no data only shows the load-failure snackbar and starts
                    // no upload.
                    upload(data)
                } else {
                    val showMsg = getString(R.string.load_image_fail)
                    uploadNotification(showMsg)
                }
            }
        } else if (requestCode == RETURN_FROM_DISPLAY) {
            if (resultCode == Activity.RESULT_OK) {
                // Both flags are read, so one result may start two separate reloads, each with its
                // own HUD.
                if (data!!.getBooleanExtra("isDelete", false)) {
                    val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            judgeBanner()
                            viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                            updateRecyclerViewAndHud(HudType.Success, HudLabel.DeleteFileSuccess, mHud)
                        } catch (e: Exception) {
                            removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                        }
                    }
                }
                if (data.getBooleanExtra("isModify", false)) {
                    val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                            updateRecyclerViewAndHud(HudType.Success, HudLabel.None, mHud)
                        } catch (e: Exception) {
                            removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                        }
                    }
                }
            }
        } else if (requestCode == FROM_SHARED_LINK) {
            // A successful shared-link result rechecks the banner and reloads the list.
            if (resultCode == Activity.RESULT_OK) {
                val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        judgeBanner()
                        viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                        updateRecyclerViewAndHud(HudType.Success, HudLabel.None, mHud)
                    } catch (e: Exception) {
                        removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                    }
                }
            }
        }
    }

    /**
     * Shows a long snackbar with the text centred.
     */
    private fun uploadNotification(msg: String) {
        val snackbar = Snackbar.make(fileResponseLayout, msg, Snackbar.LENGTH_LONG)
        val tv: TextView = snackbar.view.findViewById(R.id.snackbar_text)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv.autoSizeMaxTextSize
        }
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        snackbar.show()
    }


    /**
     * Multiple picks arrive in clipData and a single pick arrives in data. Both paths share one
     * HUD, and they reload the list only when at least one file uploaded.
     */
    private fun upload(data: Intent) {
        val mHud = createHud(this, HudLabel.UploadStart)
        if (data.clipData != null) {
            // success turns true once any picked file is uploaded, and then the list is refreshed.
            var success = false
            CoroutineScope(Dispatchers.Main).launch {

                // A missing clipData ends the coroutine with the upload HUD still showing.
                val imageCount = data.clipData?.itemCount ?: return@launch
                for (i in 0 until imageCount) {
                    val imageUri = data.clipData?.getItemAt(i)?.uri
                    if (imageUri != null) {
                        // uploadFile is called first so every picked file is tried; with success
                        // first, || would skip the remaining files once one had succeeded.
                        success = uploadFile(imageUri, mHud) || success
                    } else {
                        print("uri = null")
                    }
                }
                // When nothing succeeded, uploadFile has already closed the HUD with a failure or
                // shown a dialog, so no reload happens.
                if (success) {
                    try {
                        judgeBanner()
                        viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                        updateRecyclerViewAndHud(HudType.Success, HudLabel.UploadSuccess, mHud)
                    } catch (e: Exception) {
                        removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                    }
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // A result without a uri ends here and leaves the upload HUD open.
                val imageUri = data.data ?: return@launch
                if (uploadFile(imageUri, mHud)) {
                    try {
                        judgeBanner()
                        viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                        updateRecyclerViewAndHud(HudType.Success, HudLabel.UploadSuccess, mHud)
                    } catch (e: Exception) {
                        removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                    }
                }
            }
        }
    }

    /**
     * Uploads one uri in two steps: it creates a blank file entry, then sends the content to the
     * storage service. It returns true only when the content step completes; every failure closes
     * the HUD itself and returns false.
     */
    suspend fun uploadFile(imageUri: Uri, mHud: KProgressHUD): Boolean {
        try {
            // Type and name are read inside the try, so a failure here also ends in the UploadFail
            // HUD.
            val (mimeType, fileName) = viewModel.getFileInfoFromUri(imageUri, this)
            // With SERVICE_DRIVE equal to 1 the refresh token is fetched before any request for
            // this file.
            if (Constants.SERVICE_DRIVE == 1) {
                viewModel.fetchGDriveRefreshToken()
            }
            // Any exception from this check or the steps after it goes to the catch below and ends
            // in the UploadFail HUD.
            viewModel.checkFileExtension(fileName, mimeType)
            val (requestFile, metaData) = viewModel.createRequestBody(imageUri, fileName, mimeType, this)
            // The blank entry is created from the metadata only; the content follows in the update
            // call chosen below.
            val response = viewModel.createBlankFile(metaData)
            if (!response.result) {
                // These progress views are hidden only on a rejected blank file; the success paths
                // leave them as they are.
                mProgressBar.visibility = View.GONE
                uploadMsg.visibility = View.GONE
                // Code "13008" closes the HUD with no label and opens an upgrade dialog, "13009"
                // has its own HUD label, and any other code shows the common failure.
                when (response.errorCode!!) {
                    "13008" -> {
                        removeHud(mHud, this, HudType.None, HudLabel.None)
                        //Notify user to upgrade if storage space is not enough
                        AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.common_error))
                            .setMessage(getString(R.string.upload_capacity_limit_reached_msg))
                            .setPositiveButton(getString(R.string.set_btn_upgrade), UpgradeClickListener(this))
                            .setNegativeButton(getString(R.string.common_cancel), UploadFileCancelListener)
                            .show()
                    }
                    "13009" -> {
                        removeHud(mHud, this, HudType.Fail, HudLabel.ErrorCode13009)
                    }
                    else -> {
                        removeHud(mHud, this, HudType.Fail, HudLabel.CommonFail)
                    }
                }
            } else {
                // Any SERVICE_DRIVE other than 2 uploads through updateGoogleFile with the new
                // fileId; returning true means the call finished without an exception.
                if (Constants.SERVICE_DRIVE != 2) { //Google
                    viewModel.updateGoogleFile(response.fileId!!, fileName, requestFile, imageUri, this@CloudActivity)
                    return true
                } else { //MS
                    // For SERVICE_DRIVE 2 the content goes to the uploadUrl from the blank-file
                    // response, and the returned id is then confirmed.
                    val ms = viewModel.updateMSCloud(imageUri, response.uploadUrl!!, this@CloudActivity, mimeType)
                    val uploadedFileId = ms?.id
                    // confirmUpload runs only for a non-null id, and a null id turns into the
                    // UploadFail HUD below.
                    uploadedFileId?.let { viewModel.confirmUpload(it) }
                    if (uploadedFileId != null) {
                        return true
                    } else {
                        removeHud(mHud, this, HudType.Fail, HudLabel.UploadFail)
                        return false
                    }
                }
            }
            // This is reached only after a rejected blank file, whose HUD and dialog were handled
            // above. It returns false, so the caller shows no upload success.
            return false
        } catch (e: Exception) {
            // Thrown errors close the shared HUD, so in a multi-file upload a later success may
            // reload the list after an earlier failure closed it.
            removeHud(mHud, this, HudType.Fail, HudLabel.UploadFail)
            return false
        }

    }

    // **********************************************************************************************
    // Upload dialog
    // **********************************************************************************************
    private fun extendUploadOptionDialog() {
        // Builds the upload sheet: the upload button opens the picker when ableToUpload allows it,
        // and the create-folder button goes to CreateFolderOptionClickListener.
        val optionView = layoutInflater.inflate(R.layout.upload_option_bottom_sheet, null)
        val dialog = BottomSheetDialog(this@CloudActivity)
        dialog.setContentView(optionView)
        //choose photo, upload directly
        optionView.optionUploadBtn.setOnClickListener {
            if (ableToUpload) {
                dialog.dismiss()
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "*/*"
                // Lets the user pick several files; they come back in clipData, which upload
                // handles one by one.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                val mimeTypes = arrayOf("image/*","video/*")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                // The result arrives in onActivityResult under PHOTO_FROM_GALLERY.
                startActivityForResult(intent, PHOTO_FROM_GALLERY)
            } else {
                dialog.dismiss()
                // Blocked uploads close the sheet and show a short HUD, so the picker never opens.
                showTempHud(this@CloudActivity, HudType.Fail, HudLabel.UnableToUpload)
            }
        }
        //create folder click
        optionView.optionCreateFolderBtn.setOnClickListener(CreateFolderOptionClickListener(this@CloudActivity, dialog))
        dialog.show()
    }

    // **********************************************************************************************
    // Bottom Bar Click Method
    // **********************************************************************************************
    fun backUp(view: View) {
        // Called from a view click; the View argument is not used.
        extendUploadOptionDialog()
    }

    fun settingPage(view: View) {
        // The setting screen gets storage and payment data as extras, so both are requested before
        // it starts.
        CoroutineScope(Dispatchers.Main).launch {
            val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
            try {
                val (storageSpaceResponse, paymentInfoResponse) = viewModel.requestSettingInfo()
                val intent = Intent(this@CloudActivity, SettingActivity::class.java)
                intent.putExtra("storageSpace", storageSpaceResponse)
                intent.putExtra("paymentInfo", paymentInfoResponse)
                startActivity(intent)
                // The HUD closes after startActivity returns; any failure in the request closes it
                // with the common failure label and starts no screen.
                removeHud(mHud, this@CloudActivity, HudType.None, HudLabel.None)
            } catch (e: Exception) {
                removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
            }
        }

    }

    /**
     * Goes up one folder: the current folder id becomes the entry one level down and the top
     * entries of both tables are removed.
     */
    fun lastPage() {
        val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
        // At size 2 the step below returns to the root, so the root status bar comes back before
        // the reload.
        if (Constants.GOOGLE_FOLDER_LEVEL.size == 2) {
            this@CloudActivity.statusBar.visibility = View.VISIBLE
            this@CloudActivity.folderStatusBar.visibility = View.GONE
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // With keys {1: root, 2: A}, size is 2, so the current folder becomes key 1 and
                // key 2 is removed.
                Constants.GOOGLE_CURRENT_FOLDER_ID = Constants.GOOGLE_FOLDER_LEVEL[Constants.GOOGLE_FOLDER_LEVEL.size - 1].toString()
                Constants.GOOGLE_FOLDER_LEVEL.remove(Constants.GOOGLE_FOLDER_LEVEL.size)
                // The name table is popped the same way, so its top entry names the folder that
                // becomes current.
                viewModel.SET_CURRENT_FOLDER_NAME(Constants.GOOGLE_FOLDER_NAME[Constants.GOOGLE_FOLDER_NAME.size - 1].toString())
                Constants.GOOGLE_FOLDER_NAME.remove(Constants.GOOGLE_FOLDER_NAME.size)
                viewModel.getFileListThroughACS(sortMethod = this@CloudActivity.sortMethod)
                // Lowered only after the reload succeeds, matching viewFile, which raises it only
                // after its reload.
                this@CloudActivity.currentLevel -= 1
                updateRecyclerViewAndHud(HudType.None, HudLabel.None, mHud)
            } catch (e: Exception) {
                removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                println(e)
            }
        }

    }

    fun lastPage(view: View) {
        lastPage()
    }

    override fun onBackPressed() {
        // At the root (one level in the table) back needs two presses within 2000 ms to exit;
        // below the root it goes up one folder.
        if (Constants.GOOGLE_FOLDER_LEVEL.size == 1) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.double_click_quit_msg), Toast.LENGTH_SHORT).show()
            // The Handler is created on the main thread here, so the flag is cleared on the main
            // looper after 2000 ms.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } else {
            lastPage()
        }
    }

    fun showSearchBarBtn(view: View) {
        showSearchBar()
    }

    fun folderSearchCancelBtn(view: View) {
        dismissSearchBar()
    }

    /**
     * Swaps the folder status bar for the search bar; dismissSearchBar swaps them back.
     */
    fun showSearchBar() {
        showSearchBar = true
        folderStatusBar.visibility = View.GONE
        folderSearchBar.visibility = View.VISIBLE
    }

    fun dismissSearchBar() {
        showSearchBar = false
        folderStatusBar.visibility = View.VISIBLE
        folderSearchBar.visibility = View.GONE
    }

    // **********************************************************************************************
    // Method for subscription
    // **********************************************************************************************
    fun subscribeUrl(view: View) {
        // Shared accounts get no subscription page; the click is ignored.
        if (!isSharedAccount) {
            CoroutineScope(Dispatchers.Main).launch {
                val mHud = createHud(this@CloudActivity, HudLabel.CommonLoading)
                try {
                    // The token is read back from the view model's subscriptionToken value; a null
                    // value leaves an empty transfer parameter in the URL.
                    viewModel.requestSubscribeToken()
                    //launch the url with the temporary token
                    val url: String = if (Constants.ACS_CURRENT_SERVER_TYPE == 2) {
                        "https://acsbeta.vendor.example/acs/subscription?transfer=${viewModel.subscriptionToken().value ?: ""}"
                    } else {
                        "https://acs.vendor.example/acs/subscription?transfer=${viewModel.subscriptionToken().value ?: ""}"
                    }
                    val customTabIntentBuilder = CustomTabsIntent.Builder().build()
                    // NEW_TASK is added to the tab's intent before it is launched.
                    customTabIntentBuilder.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    customTabIntentBuilder.launchUrl(this@CloudActivity, Uri.parse(url))
                    removeHud(mHud, this@CloudActivity, HudType.None, HudLabel.None)
                } catch (e: Exception) {
                    removeHud(mHud, this@CloudActivity, HudType.Fail, HudLabel.CommonFail)
                }
            }
        }
    }
    // **********************************************************************************************
    // Multi-select Actions
    // **********************************************************************************************
    fun onClickMultiSelect(view: View) {
        // Turns on checkboxes and hides the bars that conflict with the selection bar: the folder
        // bars below the root, the main status bar at the root.
        showCheckbox = true
        multiSelectBtn.visibility = View.GONE
        cancelMultiSelectBtn.visibility = View.VISIBLE
        sortSpinner.visibility = View.GONE
        multiSelectBar.visibility = View.VISIBLE
        if (currentLevel > 1) {
            folderStatusBar.visibility = View.GONE
            folderSearchBar.visibility = View.GONE
        } else {
            statusBar.visibility = View.GONE
        }
        // A rebuild is needed because the adapter reads showCheckbox only when it is constructed.
        updateRecyclerView()
    }

    fun onClickCancelMultiSelect(view: View) {
        showCheckbox = false
        // The selection is cleared before the rebuild, so no checked state carries into the next
        // multi-select.
        viewModel.deselectAll()
        multiSelectBtn.visibility = View.VISIBLE
        cancelMultiSelectBtn.visibility = View.GONE
        multiSelectBar.visibility = View.GONE
        sortSpinner.visibility = View.VISIBLE
        if (currentLevel > 1) {
            folderStatusBar.visibility = View.VISIBLE
        } else {
            statusBar.visibility = View.VISIBLE
        }
        updateRecyclerView()
    }

    fun multiSelectAll(view: View) {
        // The view model marks every item; the adapter rebind shows it.
        viewModel.selectAll()
        cloudAdapter.notifyDataSetChanged()
    }

    fun onClickMultiSelectPopup(view: View) {
        // The popup has a single delete item with id 0, handled by MultiSelectMenuListener.
        val popup = PopupMenu(this@CloudActivity, multiSelectPopup)
        popup.menu.add(Menu.NONE,
            0,
            0,
            getString(R.string.action_delete))
        popup.setOnMenuItemClickListener(MultiSelectMenuListener(this))
        popup.show()
    }



    // **********************************************************************************************
    // following codes for listeners
    // *******************************************
    private class UpgradeClickListener(private val activity: CloudActivity) : DialogInterface.OnClickListener {
        /**
         * Runs from the upload capacity dialog: it opens the subscription page, then closes the
         * dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // subscribeUrl needs a View argument but does not read it, so the dialog's decor view
            // only fills that parameter.
            activity.subscribeUrl((dialog as AlertDialog).window!!.decorView)
            dialog.dismiss()
        }
    }
}
