package ps.xmrcloudfaucet.app.model.questModel

/** The quests file as downloaded by the splash. */
class ArrayA(val bonusElements: List<BonusElement>)
