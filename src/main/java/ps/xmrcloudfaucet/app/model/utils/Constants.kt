package ps.xmrcloudfaucet.app.model.utils

object Constants {
    // Mining power sent with a boost level
    var multiplier = 1
    const val dailyQuestTitle = "Daily bonus"
    const val tenRefQuestTitle = "Invite 10 friends"
}
