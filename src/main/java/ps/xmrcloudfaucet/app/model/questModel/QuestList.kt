package ps.xmrcloudfaucet.app.model.questModel

/** The quests file as downloaded by the splash. */
class QuestList(val bonusElements: List<BonusElement>)
