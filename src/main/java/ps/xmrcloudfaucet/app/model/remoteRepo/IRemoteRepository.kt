/*
 * Defines the server operations the app uses. Each takes a Retrofit Callback that is invoked later
 * with the reply or the failure, instead of returning a result. Callers pass only the values that
 * change per call, and the implementation supplies the current user's identity itself.
 */
package ps.xmrcloudfaucet.app.model.remoteRepo

import ps.xmrcloudfaucet.app.model.Transactions
import ps.xmrcloudfaucet.app.model.User
import ps.xmrcloudfaucet.app.model.UserModel
import ps.xmrcloudfaucet.app.model.questModel.BonusElement
import ps.xmrcloudfaucet.app.model.questModel.QuestList

import retrofit2.Callback

interface IRemoteRepository {

    fun rebuildRetrofit()

    fun ping(callback: Callback<Void>)

    fun addUser(callback: Callback<User>)

    fun updateQuest(callback: Callback<User>, questCode: String)

    fun getUser(callback: Callback<UserModel>)

    /**
     * Must run before getTasks, which reads the loader stored here.
     */
    fun setQuestLoader(loader: QuestList)

    fun updateValue(callback: Callback<User>, value: Long)

    fun sendRefCode(callback: Callback<User>, refCode: String)

    /**
     * Unlike the other methods, this one is synchronous and makes no request.
     */
    fun getTasks(): List<BonusElement>

    fun updateBoostLevel(callback: Callback<User>, bonusTimer: Int)

    fun clearBitLabs(callback: Callback<UserModel>)

    fun getTransactions(callback: Callback<Transactions>)

    fun addTransaction(callback: Callback<Transactions>, value: Long)

    fun dailyComplete(callback: Callback<User>)

    fun updateTransaction(callback: Callback<Transactions>, transactionId: Int, status: Int)

    fun appellationTransaction(callback: Callback<Transactions>, transactionId: Int, message: String)

    fun updateRefPayed(callback: Callback<User>, refPayed: Int)

    fun updateTen(callback: Callback<User>, ten: Int)

}
