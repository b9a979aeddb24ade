package ps.xmrcloudfaucet.app.model.questModel

/** One quest; [code] is what the user's completed quests list. */
data class BonusElement(
    val title: String,
    val reward: Int,
    val progress: Int,
    val description: String,
    val link: String,
    val isDone: Boolean,
    val code: String,
    val isVideo: Boolean,
    val image: String
)
