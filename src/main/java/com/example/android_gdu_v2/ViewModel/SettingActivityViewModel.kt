/*
 * Turns storage and payment responses into values for the settings screen and fetches transfer
 * tokens from the server. Each private MutableLiveData is exposed only as read-only LiveData
 * through a same-named function. fetchDriveCapacity runs getCurrentPlan first to fill the plan
 * fields, then fills the storage fields. The two suspend functions post the same request with the
 * global access token and store the result in different LiveData. Values are assigned with .value,
 * so every method must run on the main thread.
 */
package com.example.android_gdu_v2.ViewModel

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Methods
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.Network.IRetrofit
import com.example.android_gdu_v2.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class SettingActivityViewModel : ViewModel() {

    /**
     * Has no initial value, so observers receive nothing until fetchDriveCapacity runs.
     */
    private val _storageText = MutableLiveData<String>()
    fun storageText(): LiveData<String> = _storageText

    private val _storageMax = MutableLiveData(0L)
    fun storageMax(): LiveData<Long> = _storageMax

    private val _storageProgress = MutableLiveData(0L)
    fun storageProgress(): LiveData<Long> = _storageProgress

    /**
     * Defaults to shown; getCurrentPlan hides it for some payment types.
     */
    private val _storageProgressShow = MutableLiveData(true)
    fun storageProgressShow(): LiveData<Boolean> = _storageProgressShow

    private val _planType = MutableLiveData("")
    fun planType(): LiveData<String> = _planType

    private val _planStatus = MutableLiveData("")
    fun planStatus(): LiveData<String> = _planStatus

    private val _upgradeBtn = MutableLiveData("")
    fun upgradeBtn(): LiveData<String> = _upgradeBtn

    private val _upgradeBtnShow = MutableLiveData(true)
    fun upgradeBtnShow(): LiveData<Boolean> = _upgradeBtnShow

    private val _manageAccountToken = MutableLiveData<String>()
    fun manageAccountToken(): LiveData<String> = _manageAccountToken

    private val _manageAccountAreaShow = MutableLiveData(true)
    fun manageAccountAreaShow(): LiveData<Boolean> = _manageAccountAreaShow

    private val _subscriptionToken = MutableLiveData<String>()
    fun subscriptionToken(): LiveData<String> = _subscriptionToken

    private val _usePercentage = MutableLiveData<Int>()
    fun usePercentage(): LiveData<Int> = _usePercentage

    fun fetchDriveCapacity(
        context: Context,
        storageSpace: StorageResponse, //內容有含除過的單位跟轉換過的單位
        paymentInfo: PaymentInfoResponse
    ) {
        // Plan fields are set before the storage fields, so both groups update in the same call.
        getCurrentPlan(context, paymentInfo)

        _storageMax.value = (storageSpace.totalSizeOriginal)
        _storageProgress.value = (storageSpace.useSizeOriginal)
        // Gives usage per thousand, not percent: 250 used of 1000 total yields 250. Converting to
        // Double first avoids Long integer division, which would give 0 here.
        _usePercentage.value =
            ((storageSpace.useSizeOriginal.toDouble() / storageSpace.totalSizeOriginal) * 1000).toInt()

        // The text uses the pre-formatted size and unit fields, while max and progress above use
        // the raw sizes.
        val stringUseMax = "${storageSpace.useSizeFormat} ${storageSpace.useUnitFormat}"
        val stringSetMax = "${storageSpace.totalSize} ${storageSpace.totalUnit}"
        _storageText.value = String.format(
            context.getString(R.string.set_used_capacity),
            stringUseMax,
            stringSetMax
        )
    }

    private fun getCurrentPlan(context: Context, paymentInfo: PaymentInfoResponse) {
        // Defaults mean an empty status, an empty button label and everything shown; an unlisted
        // paymentType keeps all of them.
        var planLeftDayStr = ""
        var planTypeStr: String
        var upgradeBtnTxt = ""
        var bannerEnabled = true
        var showStorageProgress = true
        var showManageArea = true

        val content = paymentInfo.content
        val currentSeconds = System.currentTimeMillis() / 1000
        val leftSeconds = content.expireTimestamp - currentSeconds
        // Rounds up, so 90000 seconds left gives 1.04, which becomes 2 days; -43200 seconds gives
        // -0.5, which becomes 0.
        val leftDay = Math.ceil(leftSeconds.toDouble() / 86400).toInt()  //計算剩餘幾天，將秒單位轉換成天，無條件進位

        when (content.paymentType) { //依付款類型決定方案的顯示內容
            1 -> {
                // For type 1, an expired plan sets the status text; billEvery 3 hides both the
                // banner and the progress bar, otherwise a totalSize of 10 hides only the banner.
                if (leftSeconds < 0) planLeftDayStr =
                    context.getString(R.string.set_plan_status_expr)
                if (content.billEvery == 3) {
                    bannerEnabled = false
                    showStorageProgress = false
                    showManageArea = true
                } else if (content.totalSize == 10) {
                    bannerEnabled = false
                }
                upgradeBtnTxt = context.getString(R.string.set_btn_select_plans)
            }
            2 -> {
                upgradeBtnTxt = context.getString(R.string.set_btn_select_plans)
                showStorageProgress = false
                // Only paymentClass 3 shows the days left; other classes leave the status empty.
                when (content.paymentClass) {
                    3 -> {
                        planLeftDayStr =
                            context.getString(R.string.set_plan_left_android, leftDay)
                    }
                }
            }
            // Type 4 hides the banner, the progress bar and the manage area, and leaves the button
            // label empty.
            4 -> {
                bannerEnabled = false
                showStorageProgress = false
                showManageArea = false
            }
            9 -> {
                upgradeBtnTxt = context.getString(R.string.set_btn_select_plans)
            }
        }

        _storageProgressShow.value = (showStorageProgress)
        _manageAccountAreaShow.value = (showManageArea)
        // Built for every payment type; the string ends with a trailing space.
        planTypeStr = "${content.totalSize} ${content.totalUnit} " //顯示總容量
        _planType.value = (planTypeStr)
        _planStatus.value = (planLeftDayStr)
        _upgradeBtn.value = (upgradeBtnTxt)
        // Button visibility follows bannerEnabled, not upgradeBtnTxt.
        _upgradeBtnShow.value = (bannerEnabled)
    }

    //將 Access Token 傳到 server 換取另一個 token
    suspend fun fetchSubscriptionToken() {
        // Any exception is logged and swallowed, leaving _subscriptionToken unchanged.
        try {
            val requestBodyJSON = JSONObject().put("content", Constants.AMARYLLO_ACCESS_TOKEN)
            val requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                requestBodyJSON.toString()
            )
            val response = IRetrofit.acsCloud().GetSubscriptionToken(
                "Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",
                requestBody
            ).await()

            _subscriptionToken.value = (response.transferToken)
        } catch (e: Exception) {
            Log.e("subToken Err", e.toString())
        }
    }

    //檢查 token 後，將 Access Token 傳到 server 換取另一個 token
    suspend fun generateShareAccountUrl() {
        try {
            // Runs before the token is read; if it throws, no request is sent and the failure is
            // silently ignored.
            Methods.checkToken()
            val requestBodyJSON = JSONObject().put("content", Constants.AMARYLLO_ACCESS_TOKEN)
            val requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                requestBodyJSON.toString()
            )
            val response = IRetrofit.acsCloud().GetSubscriptionToken(
                "Bearer ${Constants.AMARYLLO_ACCESS_TOKEN}",
                requestBody
            ).await()

            // Same request as fetchSubscriptionToken; the result goes to _manageAccountToken
            // instead.
            _manageAccountToken.value = (response.transferToken)
        } catch (e: Exception) {
            //失敗時不做處理
        }
    }
}
