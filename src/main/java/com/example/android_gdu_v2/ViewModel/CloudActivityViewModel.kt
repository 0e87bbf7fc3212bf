/*
 * A ViewModel that holds one cloud folder's listing and sends file, folder, storage, subscription
 * and sharing requests to the ACS service and to Google Drive. It keeps the listing, the current
 * folder name, a subscription token and a selection count in LiveData, and the selection helpers
 * flip each item's isSelect flag while keeping the count in step. Most request methods first call
 * Methods.checkToken, then build a JSON body and send it with a Bearer AMARYLLO_ACCESS_TOKEN.
 * Several methods read or write shared Constants values, and GOOGLE_CURRENT_FOLDER_ID decides
 * which folder is listed, renamed or uploaded into. createRequestBody builds two bodies: the JSON
 * one goes to createBlankFile and the content one goes to updateGoogleFile.
 */
package com.example.android_gdu_v2.ViewModel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.example.android_gdu_v2.Constants.Companion.ACCESS_TOKEN
import com.example.android_gdu_v2.Constants.Companion.AMARYLLO_ACCESS_TOKEN
import com.example.android_gdu_v2.Constants.Companion.AMARYLLO_CLIENT_ID
import com.example.android_gdu_v2.Constants.Companion.AMARYLLO_CLIENT_SECRET
import com.example.android_gdu_v2.Constants.Companion.AMARYLLO_REFRESH_TOKEN
import com.example.android_gdu_v2.Constants.Companion.CLIENT_ID
import com.example.android_gdu_v2.Constants.Companion.CLIENT_SECRET
import com.example.android_gdu_v2.Constants.Companion.GOOGLE_CURRENT_FOLDER_ID
import com.example.android_gdu_v2.Constants.Companion.GOOGLE_FOLDER_LEVEL
import com.example.android_gdu_v2.Constants.Companion.GOOGLE_FOLDER_NAME
import com.example.android_gdu_v2.Constants.Companion.REFRESH_TOKEN
import com.example.android_gdu_v2.Constants.Companion.SERVICE_DRIVE
import com.example.android_gdu_v2.HudLabel
import com.example.android_gdu_v2.HudType
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.ACSFileContent
import com.example.android_gdu_v2.Model.AddFileResponse
import com.example.android_gdu_v2.Model.AmarylloLoginResponse
import com.example.android_gdu_v2.Model.FileResponse
import com.example.android_gdu_v2.Model.MSUploadResponse
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.Model.SubscriptionTokenResponse
import com.example.android_gdu_v2.Model.UploadInfoResponse
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.OperateType
import com.example.android_gdu_v2.Repositories.MSUploadRepository
import com.kaopiz.kprogresshud.KProgressHUD

import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

import org.json.JSONObject

class CloudActivityViewModel : ViewModel() {
    /**
     * Holds the published folder listing. The selection methods read it with !!, so a listing must
     * have been published before any of them is called.
     */
    private val _ARRAY_lIST_RESPONSE = MutableLiveData<ArrayList<ACSFileContent>>()
    fun ARRAY_lIST_RESPONSE(): LiveData<ArrayList<ACSFileContent>> = _ARRAY_lIST_RESPONSE

    private val _CURRENT_FOLDER_NAME = MutableLiveData<String>()
    fun CURRENT_FOLDER_NAME(): LiveData<String> = _CURRENT_FOLDER_NAME

    fun SET_CURRENT_FOLDER_NAME(newName: String) {
        _CURRENT_FOLDER_NAME.value = newName
    }

    private val _subscriptionToken = MutableLiveData<String>()
    fun subscriptionToken(): LiveData<String> = _subscriptionToken

    /**
     * Starts at 0. selectAll, deselectAll and selectFile adjust it from the flags, and
     * setSelectedFileCount overwrites it directly.
     */
    private val _selectedFileCount = MutableLiveData(0)
    val selectedFileCount: LiveData<Int>
        get() = _selectedFileCount

    fun setSelectedFileCount(count: Int) {
        _selectedFileCount.value = count
    }

    fun selectAll() {
        // Works as a toggle. If any item is unselected, every item becomes selected, and only when
        // all are already selected are they cleared. For example, 3 items with 2 selected become 3
        // selected with a count of 3, and a second call clears them to a count of 0. An empty list
        // has no unselected item, so the count becomes 0.
        var isToSelect: Boolean = _ARRAY_lIST_RESPONSE.value!!.any { !it!!.isSelect }
        _ARRAY_lIST_RESPONSE.value!!.forEach { it!!.isSelect = isToSelect }

        if (isToSelect) {
            _selectedFileCount.value = _ARRAY_lIST_RESPONSE.value!!.size
        } else {
            _selectedFileCount.value = 0
        }
    }

    fun deselectAll() {
        _ARRAY_lIST_RESPONSE.value!!.forEach { it!!.isSelect = false }
        _selectedFileCount.value = 0
    }

    fun selectFile(position: Int) {
        // The count is changed from the flag's old value, before the flag flips, so a selected
        // item lowers it by one. A null count stays null because of ?., and a position outside the
        // list throws.
        if (_ARRAY_lIST_RESPONSE.value!![position].isSelect) {
            _selectedFileCount.value = _selectedFileCount.value?.minus(1)
        } else {
            _selectedFileCount.value = _selectedFileCount.value?.plus(1)
        }
        _ARRAY_lIST_RESPONSE.value!![position].isSelect =
            !_ARRAY_lIST_RESPONSE.value!![position].isSelect
    }

    /**
     * Each id is wrapped in double quotes so that ArrayList.toString gives a JSON array in
     * deleteMultiFile. For example, ids a and b become ["a", "b"].
     */
    fun getSelectedFileId(): ArrayList<String> {
        val array = arrayListOf<String>()
        _ARRAY_lIST_RESPONSE.value!!.forEach { fileResponse ->
            if (fileResponse.isSelect) array.add("\"${fileResponse.id}\"")
        }
        return array
    }

    suspend fun fetchResponseList() {
        Methods.checkToken()
        // Exceptions from checkToken or from the request propagate to the caller, and in that case
        // none of the shared values below are changed.
        var response: UploadInfoResponse =
            IRetrofit.acsCloud().GetUploadInfo("Bearer " + AMARYLLO_ACCESS_TOKEN).await()
        REFRESH_TOKEN = response.content.refreshToken
        SERVICE_DRIVE = response.content.serviceDrive
        // The current folder is reset to the root, and index 1 of GOOGLE_FOLDER_LEVEL and
        // GOOGLE_FOLDER_NAME is set to the root id and to amid.
        GOOGLE_CURRENT_FOLDER_ID = response.content.rootFolderId
        GOOGLE_FOLDER_LEVEL[1] = response.content.rootFolderId
        GOOGLE_FOLDER_NAME[1] = response.content.amid
    }

    suspend fun getFileListThroughACS(folderId: String? = null, sortMethod: Int) {
        Methods.checkToken()
        var requestJson: String =""
        // A null folderId falls back to GOOGLE_CURRENT_FOLDER_ID, so the body is always
        // {"where":{"parentFolderId":id}}.
        if (folderId != null){
            val queryJson = JSONObject().put("parentFolderId", folderId)
            requestJson = JSONObject().put("where", queryJson).toString()
        }else{
            val queryJson = JSONObject().put("parentFolderId", GOOGLE_CURRENT_FOLDER_ID)
            requestJson = JSONObject().put("where", queryJson).toString()
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson)
        try{
            var acsFileResponseArray: ArrayList<ACSFileContent>? = null

            val response = IRetrofit.acsCloud().requestACSFileList(
                "Bearer " + AMARYLLO_ACCESS_TOKEN,requestBody
            ).await()

            acsFileResponseArray = response.content
            val nextToken = response.nextPageToken

            // Only the first page is requested here. getNextListThroughACS fetches every later
            // page by recursion and appends them, so all pages are merged before sorting. For
            // example, pages of 100, 100 and 20 give 220 items.
            if (nextToken != null){
                val tempArray = getNextListThroughACS(folderId,nextToken)
                if (tempArray != null){
                    acsFileResponseArray.addAll(tempArray)
                }
            }
            // Setting value must run on the main thread, so this suspend function has to be called
            // from a main-thread coroutine. If any exception occurs, the previously published list
            // stays in place.
            _ARRAY_lIST_RESPONSE.value = sortFileList(sortMethod,acsFileResponseArray)
        }catch (e:Exception){
            println("錯誤 $e")
        }
    }

    /**
     * Every mode puts folders first: FolderFirstComparator ranks true before false.
     * Modes follow the sort spinner: 0 name A-Z, 1 name Z-A, 2 newest updated first, 3 oldest
     * first. Mode 4 sorts folders by name ascending and files by size descending (largest); mode 5
     * sorts folders by name and files by size ascending (smallest). Any other value sorts by name.
     */
    private fun sortFileList(sortMethod: Int, acsFileResponseArray: ArrayList<ACSFileContent>): ArrayList<ACSFileContent> {
        val sortedList: ArrayList<ACSFileContent>
        // Folders always come before files
        when(sortMethod){
            0-> sortedList = ArrayList(acsFileResponseArray.sortedWith(ThenByNameComparator(FolderFirstComparator())))
            1-> sortedList = ArrayList(acsFileResponseArray.sortedWith(ThenByNameDescendingComparator(FolderFirstComparator())))
            2-> sortedList = ArrayList(acsFileResponseArray.sortedWith(ThenByUpdatedDescendingComparator(FolderFirstComparator())))
            3-> sortedList = ArrayList(acsFileResponseArray.sortedWith(ThenByUpdatedComparator(FolderFirstComparator())))
            // For the size modes, folders and files are split and sorted separately, instead of
            // using one combined comparator. A list with zero or one element is left unsorted.
            4-> {
                val folderArray = arrayListOf<ACSFileContent>()
                val fileArray = arrayListOf<ACSFileContent>()
                acsFileResponseArray.forEach {
                    if (it.isFolder){
                        folderArray.add(it)
                    }else{
                        fileArray.add(it)
                    }
                }
                if (folderArray.size > 1){
                    folderArray.sortWith(NameComparator())
                }
                if (fileArray.size > 1){
                    fileArray.sortWith(SizeDescendingComparator())
                }
                // The files are appended after the folders, so the folder list itself becomes the
                // returned list.
                folderArray.addAll(fileArray)
                sortedList = folderArray
            }
            5-> {
                val folderArray = arrayListOf<ACSFileContent>()
                val fileArray = arrayListOf<ACSFileContent>()
                acsFileResponseArray.forEach {
                    if (it.isFolder){
                        folderArray.add(it)
                    }else{
                        fileArray.add(it)
                    }
                }
                if (folderArray.size > 1){
                    folderArray.sortWith(NameComparator())
                }
                if (fileArray.size > 1){
                    fileArray.sortWith(SizeComparator())
                }
                folderArray.addAll(fileArray)
                sortedList = folderArray
            }
            else-> sortedList = ArrayList(acsFileResponseArray.sortedWith(ThenByNameComparator(FolderFirstComparator())))
        }
        return sortedList
    }

    /**
     * Sends the same query as getFileListThroughACS plus pageToken. The recursion goes one level
     * deeper per page. A failure returns null, and each caller then keeps the pages it already
     * has, so a failing page drops itself and every page after it.
     */
    suspend fun getNextListThroughACS(folderId: String? = null,nextPageToken:String):ArrayList<ACSFileContent>?{
        var requestJson: String =""
        if (folderId != null){
            val queryJson = JSONObject().put("parentFolderId", folderId)
            requestJson = JSONObject().put("where", queryJson).put("pageToken", nextPageToken).toString()
        }else{
            val queryJson = JSONObject().put("parentFolderId", GOOGLE_CURRENT_FOLDER_ID)
            requestJson = JSONObject().put("where", queryJson).put("pageToken", nextPageToken).toString()
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson)
        try{
            var acsFileResponseArray: ArrayList<ACSFileContent>? = null

            val response = IRetrofit.acsCloud().requestACSFileList(
                "Bearer " + AMARYLLO_ACCESS_TOKEN,requestBody
            ).await()

            acsFileResponseArray = response.content
            val nextToken = response.nextPageToken

            if (nextToken != null){
                val tempArray = getNextListThroughACS(folderId,nextToken)

                if (tempArray != null){
                    acsFileResponseArray.addAll(tempArray)
                }
            }
            return acsFileResponseArray
        }catch (e:Exception){
            println("錯誤 $e")
        }
        return null
    }

    /**
     * Unlike the ACS path, this uses the Google ACCESS_TOKEN and does not call checkToken. The
     * query string selects the items whose parents include GOOGLE_CURRENT_FOLDER_ID.
     */
    suspend fun getGoogleFileList(sortMethod: String): ArrayList<FileResponse> {
        var response = IRetrofit.googleDriveCloud().requestCloudFiles(
            "Bearer " + ACCESS_TOKEN,"","'$GOOGLE_CURRENT_FOLDER_ID' in parents","*",sortMethod,null,null
        ).await()

        val googleResponseArray = response.files

        var nextToken = response.nextPageToken

        // Pages are fetched in a loop rather than by recursion. Each page's files are appended to
        // the first page's list, which is the list returned, and any failure propagates.
        while (nextToken != null){
            response = IRetrofit.googleDriveCloud().requestCloudFiles(
                "Bearer " + ACCESS_TOKEN,"","'$GOOGLE_CURRENT_FOLDER_ID' in parents","*",sortMethod,nextToken,null
            ).await()

            response.files.forEach{
                googleResponseArray.add(it)
            }

            nextToken = response.nextPageToken
        }
        return googleResponseArray
    }

    suspend fun fetchCloudResponse(sortMethod: String): ArrayList<FileResponse> {
        // Passes sortMethod straight through to getGoogleFileList.
        return getGoogleFileList(sortMethod)
    }

    // 取得google drive refresh token
    suspend fun fetchGDriveRefreshToken() {
        Methods.checkToken()
        // Makes the same call as fetchResponseList but updates only REFRESH_TOKEN and
        // SERVICE_DRIVE. The current folder and the level entries are left unchanged.
        var response: UploadInfoResponse =
            IRetrofit.acsCloud().GetUploadInfo("Bearer " + AMARYLLO_ACCESS_TOKEN).await()
        REFRESH_TOKEN = response.content.refreshToken
        SERVICE_DRIVE = response.content.serviceDrive
    }

    fun downloadFile(
        fileResponse: ACSFileContent,
        context: Context,
        startDownload: () -> Unit,
        requestPermission: KFunction1<ACSFileContent, Unit>
    ) {
        println(fileResponse.toString())
        // When WRITE_EXTERNAL_STORAGE is granted, startDownload runs before Methods.downLoad.
        // Otherwise nothing is downloaded and requestPermission receives the file.
        if (
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startDownload()
            Methods.downLoad(fileResponse, context)
        } else {
            requestPermission(fileResponse)
        }
    }

    fun deleteFile(
        fileResponse: ACSFileContent,
        operateResponse: (KProgressHUD, Boolean, OperateType) -> Unit,
        hud: KProgressHUD
    ) {
        // The new scope is separate from viewModelScope, so clearing the ViewModel does not cancel
        // this request. The HUD and the callback are passed through to deleteFileRequest.
        CoroutineScope(Main).launch {
            deleteFileRequest(fileResponse, operateResponse, hud)
        }
    }

    suspend fun deleteMultiFile(idArray: ArrayList<String>): Boolean {
        try {
            Methods.checkToken()
            // idArray's toString adds brackets and ", ", so the quoted ids from getSelectedFileId
            // give {"fileId":["a", "b"]}. Any exception, including one from checkToken, returns
            // false.
            val requestJson = "{\"fileId\":$idArray}"
            val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson)
            val response = IRetrofit.acsCloud().DeleteFile(
                "Bearer " + AMARYLLO_ACCESS_TOKEN, requestBody
            ).await()
            return response.result
        }catch (e:Exception){
            return false
        }
    }

    fun deleteFolder(showLastPage: () -> Unit,context: Context){
        // The HUD is created here on the calling thread and then handed, together with
        // showLastPage, to deleteFolderRequest in a coroutine on Main.
        val hud = Methods.createHud(context,HudLabel.DeleteFolderStart)
        CoroutineScope(Main).launch {
            deleteFolderRequest(hud, context, showLastPage)
        }
    }

    fun renameFile(
        fileResponse: ACSFileContent,
        newName: String,
        renameFinish: KFunction2<KProgressHUD, Boolean, Unit>,
        hud: KProgressHUD
    ) {
        CoroutineScope(Main).launch {
            // The coroutine runs on Main in a scope that does not belong to the ViewModel.
            // renameFinish and the HUD are passed to renameFileRequest unchanged.
            renameFileRequest(fileResponse, newName, renameFinish, hud)
        }
    }

    /**
     * The Amaryllo token is refreshed first, and both new tokens are stored before the rename call
     * uses the access token. The folder renamed is always GOOGLE_CURRENT_FOLDER_ID. The shown name
     * changes only after the server accepts the rename; otherwise the fail HUD is shown and the name
     * is kept.
     */
    fun renameFolder(newName: String,context: Context, mHud: KProgressHUD){
        CoroutineScope(Main).launch {
            try {
                val loginJson =
                    "{\"grant_type\":\"refresh_token\",\"refresh_token\":\"${AMARYLLO_REFRESH_TOKEN}\",\"client_id\":\"${AMARYLLO_CLIENT_ID}\",\"client_secret\":\"${AMARYLLO_CLIENT_SECRET}\"}"

                val requestBody = RequestBody.create(MediaType.parse("application/json"), loginJson)

                val response : AmarylloLoginResponse = IRetrofit.acsCloud().requestAmarylloAccessToken(
                    requestBody
                ).await()

                //  讓AMARYLLO_ACCESS_TOKEN=上面得到的access_token，AMARYLLO_REFRESH_TOKEN=上面得到的refresh_token
                AMARYLLO_ACCESS_TOKEN = response.accessToken
                AMARYLLO_REFRESH_TOKEN = response.refreshToken

                // The request body is {"fileId":<current folder>,"fileName":<newName>}, using the
                // folder id at the moment the request is sent.
                val queryJson = JSONObject().put("fileId",GOOGLE_CURRENT_FOLDER_ID)
                queryJson.put("fileName", newName)

                val queryRequestBody = RequestBody.create(MediaType.parse("application/json"), queryJson.toString())

                val renameFileResponse = IRetrofit.acsCloud().RenameFile(
                    "Bearer " + AMARYLLO_ACCESS_TOKEN, queryRequestBody
                ).await()

                if (renameFileResponse.result) {
                    SET_CURRENT_FOLDER_NAME(newName)
                    Methods.removeHud(mHud,context, HudType.Success, HudLabel.RenameFolderSuccess)
                } else Methods.removeHud(mHud,context, HudType.Fail, HudLabel.RenameFolderFail)
            }
            catch (e: Exception) {
                // Every failure ends with the fail HUD, whether it comes from the token refresh,
                // the network or parsing. The exception message is also logged.
                Methods.removeHud(mHud,context, HudType.Fail, HudLabel.RenameFolderFail)
                Log.e("renameFolder Err", e.message.toString())
            }
        }
    }

    fun createFolder(
        folderName: String,
        mProgressBar: ProgressBar,
        operateResponse: (KProgressHUD, Boolean, OperateType) -> Unit,
        hud: KProgressHUD
    ) {
        CoroutineScope(Main).launch {
            // Like deleteFile, this launches on Main in its own scope and passes the name,
            // callback and HUD to createFolderRequest.
            createFolderRequest(folderName, operateResponse, hud)
        }
    }

    fun getFileInfoFromUri(uri: Uri, context: Context): Pair<String, String> {

        // getType must return a MIME type or the !! throws. A null cursor gives an empty file name
        // instead.
        val mimeType = context.contentResolver.getType(uri)!!
        val cursor = context.contentResolver.query(uri, null, null, null, null)

        val fileName = cursor?.use {
            // DISPLAY_NAME is provided by the Storage Access Framework
            val displayNameIndex =
                it.getColumnIndex(OpenableColumns.DISPLAY_NAME)

            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.
            it.moveToFirst()

            // Note it's called "Display Name".  This is
            // provided by the document's provider
            it.getString(displayNameIndex)!!

        } ?: ""

        // The MIME type comes first in the pair and the display name second.
        return Pair(mimeType,fileName)
    }

    /**
     * The name is kept when its last dot segment equals the MIME subtype; for example, a.png with
     * image/png stays a.png. A .jpg name is rewritten by swapping its last three characters, so
     * a.jpg with image/jpeg becomes a.jpeg. Any other name keeps its base and takes the subtype as
     * its extension, so notes.txt with text/plain becomes notes.plain.
     */
    fun checkFileExtension(fileName: String,mimeType: String):String {
        var checkedFileName = fileName
            // Only the last segments are compared, and the comparison is case-sensitive. A name
            // without a dot has the whole name as its last segment, and substringBeforeLast then
            // returns the whole name, so photo with image/png becomes photo.png. The .jpg rule
            // matches only lowercase, so a.JPG with image/jpeg goes through the general branch and
            // still becomes a.jpeg.
            if (fileName.split(".").last() != mimeType.split("/").last()){
                checkedFileName = if (fileName.split(".").last() == "jpg"){
                    fileName.substring(0,fileName.length - 3) + "jpeg"
                }else{
                    fileName.substringBeforeLast(".") + "." + mimeType.split("/").last()
                }
            }

        return checkedFileName
    }

    suspend fun updateMSCloud(uri: Uri,uploadUrl:String, context: Context, mimeType:String
    ):MSUploadResponse?{
        // Creates a new MSUploadRepository on each call. The nullable result from msUpload is
        // returned as it is.
        return MSUploadRepository().msUpload(uploadUrl,uri,context,mimeType)
    }

    suspend fun confirmUpload(fileID: String) {
        // The confirm response is not read, and any exception from checkToken or the call
        // propagates to the caller.
        Methods.checkToken()
        val jsonObject = JSONObject().put("fileId", fileID)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        IRetrofit.acsCloud().ConfirmFile(
            "Bearer " + AMARYLLO_ACCESS_TOKEN, requestBody
        ).await()
    }

    fun createRequestBody(uri: Uri,fileName:String,mimeType:String,context: Context
    ):Pair<RequestBody,RequestBody>{
        // The JSON metadata sends the size as a quoted string, along with the current folder as
        // parent. fileSize is null when the stream cannot be opened; the stream is closed once read.
        val inputStream = context.getContentResolver().openInputStream(uri)
        val fileSize = inputStream?.use { it.available() }

        // The content is read through the resolver when it is sent: a content URI's path is no file.
        val requestFile: RequestBody = object : RequestBody() {
            // RequestBody's default contentLength of -1 is not overridden, so the body is sent
            // with an unknown length.
            override fun contentType() = MediaType.parse(mimeType)
            override fun writeTo(sink: BufferedSink) {
                // Each write opens a new stream, so if OkHttp writes the body more than once,
                // every write starts from the beginning of the content.
                context.contentResolver.openInputStream(uri)!!.use { sink.writeAll(Okio.source(it)) }
            }
        }
        // fileSize is put into a string template, so a null size is sent as the text null.
        // GOOGLE_CURRENT_FOLDER_ID is read when this body is built, not when it is sent.
        val fileInfoJson = JSONObject().put("fileName", fileName).put("mimeType", mimeType).put("parentFolderId", "$GOOGLE_CURRENT_FOLDER_ID").put("size", "$fileSize").toString()
        val fileInfoRequestBody = RequestBody.create(MediaType.parse("application/json"), fileInfoJson)
        return Pair(requestFile,fileInfoRequestBody)
    }

    suspend fun createBlankFile(fileInfoRequestBody:RequestBody):AddFileResponse{
        Methods.checkToken()
        // Exceptions propagate to the caller, and the AddFileResponse is returned without being
        // checked.
        return IRetrofit.acsCloud().AddFile(
            "Bearer " + AMARYLLO_ACCESS_TOKEN,
            fileInfoRequestBody
        ).await()
    }

    suspend fun getStorageResponse(): StorageResponse {
        Methods.checkToken()

        // Returns the storage response as received. Failures propagate to the caller.
        return IRetrofit.acsCloud().getACSCloudSpace(
            "Bearer " + AMARYLLO_ACCESS_TOKEN
        ).await()
    }

    suspend fun updateGoogleFile(fileID:String,fileName:String,requestFile: RequestBody,uri: Uri,context: Context){
        // The order is: refresh the Google access token with REFRESH_TOKEN, store it in
        // ACCESS_TOKEN, upload the content as the multipart part myFile with the name metadata,
        // then confirm the file id with ACS. A failure at any step stops the later steps.
        val fileNameJson = JSONObject().put("name", fileName).toString()
        val fileNameRequestBody = RequestBody.create(MediaType.parse("application/json"), fileNameJson)

        val transferFile = MultipartBody.Part.createFormData(
            "myFile",fileName,requestFile
        )

        // REFRESH_TOKEN has to be set beforehand by fetchResponseList or fetchGDriveRefreshToken.
        // Because of toString, a null value is sent as the text null.
        val response = IRetrofit.googleTokenCloud().requestAccessToken(CLIENT_ID, CLIENT_SECRET, "refresh_token", REFRESH_TOKEN.toString()).await()
        ACCESS_TOKEN = response.accessToken

        val googleFileResponse = IRetrofit.googleDriveCloud().updateToGoogleDrive("Bearer " + ACCESS_TOKEN, fileID, fileNameRequestBody, transferFile).await()
        println("upload ${googleFileResponse.name} success")

        val jsonObject = JSONObject().put("fileId", fileID)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        // This confirm reuses AMARYLLO_ACCESS_TOKEN without calling checkToken in this method.
        IRetrofit.acsCloud().ConfirmFile(
            "Bearer " + AMARYLLO_ACCESS_TOKEN, requestBody
        ).await()
    }

    suspend fun requestSettingInfo(): Pair<StorageResponse, PaymentInfoResponse> {
        Methods.checkToken()

        // The two requests run one after the other, not concurrently. If either one fails, the
        // exception propagates and no pair is returned.
        val  storageResponse =  IRetrofit.acsCloud().getACSCloudSpace(
            "Bearer " + AMARYLLO_ACCESS_TOKEN
        ).await()

        val  paymentResponse =  IRetrofit.acsCloud().GetPaymentInfo(
            "Bearer " + AMARYLLO_ACCESS_TOKEN
        ).await()

        return Pair(storageResponse,paymentResponse)
    }

    suspend fun requestSubscribeToken() {
        try {
            // There is no checkToken here. The current access token is sent both as the content
            // field and as the Bearer header.
            val queryJson = JSONObject().put("content", AMARYLLO_ACCESS_TOKEN)
            val requestBody = RequestBody.create(MediaType.parse("application/json"), queryJson.toString())

            val response: SubscriptionTokenResponse = IRetrofit.acsCloud().GetSubscriptionToken(
                "Bearer " + AMARYLLO_ACCESS_TOKEN,requestBody
            ).await()

            // Setting value needs the main thread. On failure the error is logged and the previous
            // token is kept.
            _subscriptionToken.value = response.transferToken
        } catch (e: Exception) {
            Log.e("subToken Err", e.toString())
        }
    }

    suspend fun changeFileShare
                (fileID:String,shareStatus:Int
    ):Pair<Boolean,String?>{
        try {
            Methods.checkToken()
            // shareStatus is sent as a JSON number. The returned token may be null even when the
            // call succeeds, and any exception gives (false, null).
            val requesJson = JSONObject()
            requesJson.put("fileId", fileID)
            requesJson.put("shareStatus", shareStatus)

            val requestBody = RequestBody.create(MediaType.parse("application/json"), requesJson.toString())

            val response = IRetrofit.acsCloud().ChangeFileShare(
                "Bearer " + AMARYLLO_ACCESS_TOKEN,requestBody
            ).await()

            return Pair(response.result,response.token)
        } catch (e: Exception) {
            Log.e("Change file status Err", e.toString())
            return Pair(false,null)
        }
    }
}
