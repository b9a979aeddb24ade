package ps.xmrcloudfaucet.app.model.remoteRepo

import ps.xmrcloudfaucet.app.model.Transactions
import ps.xmrcloudfaucet.app.model.User
import ps.xmrcloudfaucet.app.model.UserModel
import ps.xmrcloudfaucet.app.model.questModel.ArrayA
import ps.xmrcloudfaucet.app.model.questModel.BonusElement

import retrofit2.Callback

interface IRemoteRepository {

    abstract fun rebuildRetrofit()

    abstract fun ping(callback: Callback<Void>)

    abstract fun addUser(callback: Callback<User>)

    abstract fun updateQuest(callback: Callback<User>, questCode: String)

    abstract fun getUser(callback: Callback<UserModel>)

    abstract fun setQuestLoader(loader: ArrayA)

    abstract fun updateValue(callback: Callback<User>, value: Long)

    abstract fun sendRefCode(callback: Callback<User>, refCode: String)

    abstract fun getTasks(): List<BonusElement>

    abstract fun updateBoostLevel(callback: Callback<User>, bonusTimer: Int)

    abstract fun clearBitLabs(callback: Callback<UserModel>)

    abstract fun getTransactions(callback: Callback<Transactions>)

    abstract fun addTransaction(callback: Callback<Transactions>, value: Long)

    abstract fun dailyComplete(callback: Callback<User>)

    abstract fun updateTransaction(callback: Callback<Transactions>, transactionId: Int, status: Int)

    abstract fun appellationTransaction(callback: Callback<Transactions>, transactionId: Int, message: String)

    abstract fun updateRefPayed(callback: Callback<User>, refPayed: Int)

    abstract fun updateTen(callback: Callback<User>, ten: Int)

}
