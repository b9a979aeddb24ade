/*
 * Implements the repository on top of a Retrofit BCFApi client, filling in the current user's
 * referral code, account ID and name from UserAcc so that callers pass only per-call values. Each
 * network method enqueues one call and hands the reply to the caller's Callback; sendRefCode alone
 * chains two requests. The client is built once on construction from the stored server address and
 * is replaced wholesale by rebuildRetrofit. getTasks is a local step that copies the loaded quest
 * list, prepends the daily and ten-referral quests when they are due, then drops quests already
 * recorded as completed.
 */
package ps.xmrcloudfaucet.app.model.remoteRepo

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import ps.xmrcloudfaucet.app.R
import ps.xmrcloudfaucet.app.model.Config
import ps.xmrcloudfaucet.app.model.Transactions
import ps.xmrcloudfaucet.app.model.User
import ps.xmrcloudfaucet.app.model.UserAcc
import ps.xmrcloudfaucet.app.model.UserModel
import ps.xmrcloudfaucet.app.model.questModel.BonusElement
import ps.xmrcloudfaucet.app.model.questModel.QuestList
import ps.xmrcloudfaucet.app.model.utils.CheckServer
import ps.xmrcloudfaucet.app.model.utils.Constants
import ps.xmrcloudfaucet.app.ui.MyApp

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RemoteRepository : IRemoteRepository {

    /**
     * Reassigned by rebuildRetrofit, so every call uses whichever client was built last.
     */
    private var bcfApi: BCFApi
    /**
     * Reading this before setQuestLoader throws UninitializedPropertyAccessException.
     */
    private lateinit var questsLoader: QuestList

    init {
        bcfApi = createApi()
    }

    private fun createApi(): BCFApi {
        return Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(createOkHttpClient(ApiInterceptor()))
            .build()
            .create(BCFApi::class.java)
    }

    // Stored server address, falling back to the default one when missing or empty
    private fun getBaseUrl() = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString(
        "server",
        CheckServer.BASE_URL
    )!!.takeIf { it.isNotEmpty() } ?: CheckServer.BASE_URL


    /**
     * Reads the same "server" preference as getBaseUrl but with CheckServer.LAST_SERVER as its
     * fallback. The new client replaces bcfApi for all later calls, while calls already enqueued
     * keep the old one.
     */
    override fun rebuildRetrofit() {
        Log.e(
            "deb",
            "base url for rebuild retrofit " + MyApp.appContext!!.getSharedPreferences(
                "server",
                Context.MODE_PRIVATE
            ).getString("server", CheckServer.LAST_SERVER)!!
        )
        bcfApi = Retrofit.Builder()
            .baseUrl(
                MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE)
                    .getString("server", CheckServer.LAST_SERVER)!!
            )
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(createOkHttpClient(ApiInterceptor()))
            .build()
            .create(BCFApi::class.java)
    }

    override fun setQuestLoader(loader: QuestList) {
        questsLoader = loader
    }

    /**
     * Works on a copy, so this method never alters the loader's list. Both checks insert at index
     * 0, so when both apply the ten-referral quest ends up ahead of the daily one. Deletion runs
     * last, so it also filters those two quests by code.
     */
    override fun getTasks(): List<BonusElement> {
        val quests = arrayListOf<BonusElement>()
        quests.addAll(questsLoader.bonusElements)
        checkDaily(quests)
        checkTen(quests)
        deleteCompletedQuests(quests)
        return quests
    }

    override fun ping(callback: Callback<Void>) {
        bcfApi.ping().enqueue(callback)
    }

    /**
     * New users start with VALUE 0; toInt throws NumberFormatException if the stored referral code
     * is not numeric.
     */
    override fun addUser(callback: Callback<User>) {
        bcfApi
            .addUser(UserAcc.account.id, UserAcc.userRef.toInt(), 0, UserAcc.account.givenName)
            .enqueue(callback)
    }

    override fun updateQuest(callback: Callback<User>, questCode: String) {
        bcfApi.updateQuest(UserAcc.userRef, questCode).enqueue(callback)
    }

    override fun getUser(callback: Callback<UserModel>) {
        bcfApi.getUser(UserAcc.userRef, UserAcc.account.id, UserAcc.account.givenName).enqueue(callback)
    }

    override fun updateValue(callback: Callback<User>, value: Long) {
        bcfApi.updateValue(UserAcc.userRef.toInt(), value).enqueue(callback)
    }

    override fun sendRefCode(callback: Callback<User>, refCode: String) {
        // Credits the owner of the entered code first. Only if that reply is successful does it
        // record the code against this user, and the caller's callback then receives that second
        // reply. An unsuccessful first reply or a failure is passed straight to the callback, so
        // the second request is skipped.
        bcfApi.updateReferals(refCode).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: retrofit2.Response<User>) {
                if (response.isSuccessful) bcfApi.updateEnteredCode(UserAcc.userRef, refCode).enqueue(callback)
                else callback.onResponse(call, response)
            }

            override fun onFailure(call: Call<User>, t: Throwable) = callback.onFailure(call, t)
        })
    }

    override fun updateBoostLevel(callback: Callback<User>, bonusTimer: Int) {
        Log.e("deb", "updateBoostLevel")
        // POWER comes from Constants.multiplier at the time of the call, not from a parameter.
        bcfApi.updateBoostLevel(UserAcc.userRef, bonusTimer, Constants.multiplier).enqueue(callback)
    }

    override fun clearBitLabs(callback: Callback<UserModel>) {
        bcfApi.clearBitlabs(UserAcc.account.id).enqueue(callback)
    }

    override fun getTransactions(callback: Callback<Transactions>) {
        bcfApi.getTransactions(UserAcc.account.id).enqueue(callback)
    }

    override fun updateTransaction(callback: Callback<Transactions>, transactionId: Int, status: Int) {
        bcfApi.updateTransaction(transactionId, status).enqueue(callback)
    }

    override fun appellationTransaction(callback: Callback<Transactions>, transactionId: Int, message: String) {
        bcfApi.appellationTransaction(transactionId, message).enqueue(callback)
    }

    override fun addTransaction(callback: Callback<Transactions>, value: Long) {
        bcfApi.addTransaction(UserAcc.account.id, value).enqueue(callback)
    }

    override fun dailyComplete(callback: Callback<User>) {
        bcfApi.updateDaily(UserAcc.userRef).enqueue(callback)
    }

    override fun updateRefPayed(callback: Callback<User>, refPayed: Int) {
        bcfApi.updateRefPayed(UserAcc.userRef, refPayed).enqueue(callback)
    }

    override fun updateTen(callback: Callback<User>, ten: Int) {
        bcfApi.updateTen(UserAcc.userRef, ten).enqueue(callback)
    }

    /**
     * The pass-through interceptor runs first, then the logger, which logs full request and
     * response bodies.
     */
    private fun createOkHttpClient(interceptor: Interceptor): OkHttpClient {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(interceptor)
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
        httpClient.addInterceptor(loggingInterceptor)
        return httpClient.build()
    }

    // Offers the daily quest once more than 22 hours have passed since it was last completed
    private fun checkDaily(quests: ArrayList<BonusElement>) {
        // Both dates must use this pattern, or parse throws ParseException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val past = simpleDateFormat.parse(UserAcc.user.DAILY)
        val now = simpleDateFormat.parse(UserAcc.user.CURRENT_SERVER_DATE)
        // abs makes the order of the two dates irrelevant, so a past value later than the server
        // date still counts as elapsed time.
        val millis = kotlin.math.abs(now!!.time - past!!.time)
        // convert truncates, so 22 h 59 min gives 22 and does not qualify, while 23 h gives 23.
        val hours = TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS)
        if (hours > 22) {
            quests.add(
                0,
                BonusElement(
                    Constants.dailyQuestTitle,
                    Config.getInstance(MyApp.appContext).daily,
                    0,
                    MyApp.appContext!!.getString(R.string.daily_quest_desc),
                    "",
                    false,
                    "daily",
                    false,
                    ""
                )
            )
        }
    }

    private fun checkTen(quests: ArrayList<BonusElement>) {
        // Offered only while TEN is 0; the description reflects how many paid referrals remain.
        if (UserAcc.user.TEN == 0) {
            quests.add(
                0,
                BonusElement(
                    Constants.tenRefQuestTitle,
                    Config.getInstance(MyApp.appContext).referalsAddTen,
                    0,
                    checkRef(),
                    "",
                    false,
                    "ten",
                    false,
                    ""
                )
            )
        }
    }

    private fun deleteCompletedQuests(quests: ArrayList<BonusElement>) {
        // Iterates over a copy, because removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (quest in ArrayList(quests)) {
            if (UserAcc.user.QUEST.contains(quest.code)) {
                quests.remove(quest)
            }
        }
    }

    private fun checkRef(): String {
        // For example, REF_PAYED 7 fills the format with 3; at 10 or more the ready text is used
        // instead.
        return if (UserAcc.user.REF_PAYED < 10) {
            String.format(
                MyApp.appContext!!.getString(R.string.ten_quests_desc), 10 - UserAcc.user.REF_PAYED
            )
        } else {
            MyApp.appContext!!.getString(R.string.ten_quest_ready)
        }
    }

    /**
     * Forwards each request unchanged.
     */
    inner class ApiInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request())
        }
    }
}
