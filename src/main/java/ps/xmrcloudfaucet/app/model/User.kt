package ps.xmrcloudfaucet.app.model

/** The user record the backend answers with; dates are "yyyy-MM-dd HH:mm:ss", QUEST the completed quests' codes. */
data class User(
    val DAILY: String,
    val CURRENT_SERVER_DATE: String,
    val TEN: Int,
    val QUEST: String,
    val REF_PAYED: Int
)

/** The backend's list of users, a JSON array. */
class UserModel : ArrayList<User>()
