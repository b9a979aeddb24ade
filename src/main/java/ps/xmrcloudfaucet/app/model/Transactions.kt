package ps.xmrcloudfaucet.app.model

/** One withdrawal as the backend sends it. */
data class Transaction(val TRANZACTION_ID: Int, val VALUE: Long, val STATUS: Int, val MESSAGE: String)

/** The user's withdrawals, a JSON array. */
class Transactions : ArrayList<Transaction>()
