/*
 * Declares the HTTP endpoints of the faucet server for Retrofit, which builds the implementation
 * at runtime from these annotations. Each method only creates a Call, and nothing goes over the
 * network until the caller enqueues or executes it. POST methods marked form-encoded send their
 * @Field values as a form body, and GET methods send their @Query values in the URL. Every path is
 * resolved against the base URL given to the Retrofit builder. Replies are decoded into User,
 * UserModel or Transactions, while ping expects no body at all.
 */
package ps.xmrcloudfaucet.app.model.remoteRepo

import ps.xmrcloudfaucet.app.model.Transactions
import ps.xmrcloudfaucet.app.model.User
import ps.xmrcloudfaucet.app.model.UserModel

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BCFApi {

    /**
     * Void means only the status code matters and any body is discarded, so this works as a
     * reachability check.
     */
    @GET("ping.php")
    fun ping(): Call<Void>

    /**
     * REF_CODE is an Int here and in updateValue but a String in the other calls; either way it
     * goes into the form as text.
     */
    @FormUrlEncoded
    @POST("monero_cloud_faucet/add.php")
    fun addUser(@Field("ID") id: String,
                @Field("REF_CODE") refCode: Int,
                @Field("VALUE") value: Long,
                @Field("NAME") name: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_value.php")
    fun updateValue(@Field("REF_CODE") id: Int,
                    @Field("VALUE") value: Long): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_quest.php")
    fun updateQuest(@Field("REF_CODE") id: String,
                    @Field("QUEST") quest: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_bonus.php")
    fun updateBonus(@Field("REF_CODE") id: String): Call<User>

    /**
     * Looks the user up by referral code, account ID and name together, and returns a UserModel
     * rather than a User.
     */
    @GET("monero_cloud_faucet/get_user_updated_v2.php")
    fun getUser(@Query("REF_CODE") ref: String,
                @Query("ID") id: String,
                @Query("NAME") name: String): Call<UserModel>

    @GET("monero_cloud_faucet/get_transactions.php")
    fun getTransactions(@Query("ID") id: String): Call<Transactions>

    @GET("monero_cloud_faucet/get_referals_list.php")
    fun getReferralList(@Query("REF_CODE") id: String): Call<UserModel>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update.php")
    fun updateReferals(@Field("REF_CODE") id: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_entered_code.php")
    fun updateEnteredCode(@Field("REF_CODE") id: String,
                          @Field("ENTERED_CODE") code: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_daily.php")
    fun updateDaily(@Field("REF_CODE") id: String): Call<User>

    /**
     * Sends the timer and power values as two separate integer fields next to the referral code.
     */
    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_boost_level.php")
    fun updateBoostLevel(@Field("REF_CODE") id: String,
                         @Field("BONUS_TIMER") bonusTimer: Int,
                         @Field("POWER") power: Int): Call<User>

    @GET("monero_cloud_faucet/clear_bitlabs.php")
    fun clearBitlabs(@Query("uid") id: String): Call<UserModel>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/add_transaction.php")
    fun addTransaction(@Field("ID") id: String,
                       @Field("VALUE") value: Long): Call<Transactions>

    /**
     * Transactions are addressed by their numeric TRANZACTION_ID, not by the account ID used when
     * one is added.
     */
    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_value_tranzaction.php")
    fun updateTransaction(@Field("TRANZACTION_ID") id: Int,
                          @Field("STATUS") status: Int): Call<Transactions>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_value_tranzaction_appelation.php")
    fun appellationTransaction(@Field("TRANZACTION_ID") id: Int,
                               @Field("MESSAGE") message: String): Call<Transactions>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_boost6_updated.php")
    fun updateBooster6(@Field("REF_CODE") id: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_boost_updated.php")
    fun updateBooster(@Field("REF_CODE") id: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_boost24_updated.php")
    fun updateBooster24(@Field("REF_CODE") id: String): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_ref_payed.php")
    fun updateRefPayed(@Field("REF_CODE") id: String,
                       @Field("REF_PAYED") value: Int): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_ten.php")
    fun updateTen(@Field("REF_CODE") id: String,
                  @Field("TEN") value: Int): Call<User>

    @FormUrlEncoded
    @POST("monero_cloud_faucet/update_value_ten.php")
    fun update10(@Field("REF_CODE") id: String): Call<User>

}
