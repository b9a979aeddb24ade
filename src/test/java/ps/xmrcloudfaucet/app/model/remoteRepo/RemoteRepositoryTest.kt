/*
 * Checks every repository call against a MockWebServer whose address is stored as the "server"
 * preference before rebuildRetrofit. Each test queues canned JSON, waits for the callback through
 * await, and compares the recorded request's path and form body with what the callback received.
 * UserAcc is shared state: setUp fixes the account to g1/Ann with ref 42, which appear in every
 * expected request. The quest tests instead write the config file and UserAcc.user themselves and
 * check which quests getTasks adds, leaves out or words differently.
 */
package ps.xmrcloudfaucet.app.model.remoteRepo

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ps.xmrcloudfaucet.app.R
import ps.xmrcloudfaucet.app.await
import ps.xmrcloudfaucet.app.waitFor
import ps.xmrcloudfaucet.app.model.Transaction
import ps.xmrcloudfaucet.app.model.User
import ps.xmrcloudfaucet.app.model.UserAcc
import ps.xmrcloudfaucet.app.model.questModel.BonusElement
import ps.xmrcloudfaucet.app.model.questModel.QuestList
import ps.xmrcloudfaucet.app.model.utils.Constants
import ps.xmrcloudfaucet.app.ui.MyApp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RemoteRepositoryTest {
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own server.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var repo: IRemoteRepository
    /**
     * The JSON form of user below; both are compared, so the two must change together.
     */
    private val userJson = """{"DAILY":"2026-01-01 00:00:00","CURRENT_SERVER_DATE":"2026-01-02 00:00:00","TEN":1,"QUEST":"a","REF_PAYED":4}"""
    private val user = User("2026-01-01 00:00:00", "2026-01-02 00:00:00", 1, "a", 4)

    @Before
    fun setUp() {
        server.start()
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("server", server.url("/").toString()).commit()
        repo = MyApp.remoteRepository
        repo.rebuildRetrofit()
        UserAcc.account = GoogleSignInAccount("g1", "Ann")
        UserAcc.userRef = "42"
    }

    @After
    fun tearDown() = server.shutdown()

    /** Answers the call with [body] and gives the request the server saw ("path body") and what the callback got. */
    private fun <T> answer(body: String, call: (Callback<T>) -> Unit): Pair<String, T?> {
        server.enqueue(MockResponse().setBody(body))
        val received = await(call).body()
        val request = server.takeRequest()
        // trim drops the trailing space a body-less GET leaves, e.g. "/ping.php " becomes
        // "/ping.php".
        return "${request.path} ${request.body.readUtf8()}".trim() to received
    }

    @Test
    fun pingReachesTheStoredServer() {
        // ping goes to the server root rather than monero_cloud_faucet, and an empty body arrives
        // as null.
        assertEquals("/ping.php" to null, answer("", repo::ping))
    }

    @Test
    fun addUserAndGetUser() {
        // addUser posts its fields as a form, while getUser sends them as a query and receives a
        // list.
        assertEquals("/monero_cloud_faucet/add.php ID=g1&REF_CODE=42&VALUE=0&NAME=Ann" to user, answer(userJson, repo::addUser))
        assertEquals(
            "/monero_cloud_faucet/get_user_updated_v2.php?REF_CODE=42&ID=g1&NAME=Ann" to listOf(user),
            answer("[$userJson]", repo::getUser)
        )
    }

    @Test
    fun progressCallsSendTheirFieldsAndReceiveTheUser() {
        // Every call here answers with a single User; clearBitLabs is checked apart because it
        // receives a list.
        val calls = mapOf<String, (Callback<User>) -> Unit>(
            "update_value.php REF_CODE=42&VALUE=500" to { repo.updateValue(it, 500) },
            "update_quest.php REF_CODE=42&QUEST=a" to { repo.updateQuest(it, "a") },
            "update_daily.php REF_CODE=42" to repo::dailyComplete,
            "update_boost_level.php REF_CODE=42&BONUS_TIMER=3&POWER=${Constants.multiplier}" to { repo.updateBoostLevel(it, 3) },
            "update_ref_payed.php REF_CODE=42&REF_PAYED=4" to { repo.updateRefPayed(it, 4) },
            "update_ten.php REF_CODE=42&TEN=1" to { repo.updateTen(it, 1) }
        )
        // Each answer queues one response and takes one request, so the calls cannot see each
        // other's traffic.
        for ((request, call) in calls) assertEquals("/monero_cloud_faucet/$request" to user, answer(userJson, call))
        assertEquals(
            "/monero_cloud_faucet/clear_bitlabs.php?uid=g1" to listOf(user),
            answer("[$userJson]", repo::clearBitLabs)
        )
    }

    @Test
    fun sendRefCodeCountsTheReferralThenStoresTheCodeAndAnswersOnce() {
        server.enqueue(MockResponse().setBody(userJson))
        // Two responses, because sendRefCode makes two requests for a single callback.
        server.enqueue(MockResponse().setBody(userJson))
        val answers = mutableListOf<User?>()
        repo.sendRefCode(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) { answers += response.body() }
            override fun onFailure(call: Call<User>, t: Throwable) { answers += null }
        }, "77")
        waitFor { server.requestCount == 2 && answers.isNotEmpty() }
        // After the first answer, one more second gives any second callback time to arrive;
        // exactly one answer must remain.
        waitFor(1) { answers.size > 1 }
        assertEquals(listOf(user), answers)
        assertEquals(
            listOf("/monero_cloud_faucet/update.php REF_CODE=77", "/monero_cloud_faucet/update_entered_code.php REF_CODE=42&ENTERED_CODE=77"),
            List(2) { server.takeRequest().let { "${it.path} ${it.body.readUtf8()}" } }
        )
    }

    @Test
    fun withdrawalsRequestListChangeStatusAndAppeal() {
        val json = """[{"TRANZACTION_ID":7,"VALUE":1000,"STATUS":2,"MESSAGE":"late"}]"""
        val list = listOf(Transaction(7, 1000, 2, "late"))
        // Each of the four withdrawal calls answers with the whole list, hence the same json for
        // all.
        assertEquals("/monero_cloud_faucet/add_transaction.php ID=g1&VALUE=1000" to list, answer(json) { repo.addTransaction(it, 1000) })
        assertEquals("/monero_cloud_faucet/get_transactions.php?ID=g1" to list, answer(json, repo::getTransactions))
        assertEquals(
            "/monero_cloud_faucet/update_value_tranzaction.php TRANZACTION_ID=7&STATUS=2" to list,
            answer(json) { repo.updateTransaction(it, 7, 2) }
        )
        assertEquals(
            "/monero_cloud_faucet/update_value_tranzaction_appelation.php TRANZACTION_ID=7&MESSAGE=late" to list,
            answer(json) { repo.appellationTransaction(it, 7, "late") }
        )
    }

    @Test
    fun anErrorAnswerReachesTheCallbackAsOne() {
        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 reaches onResponse, not onFailure, and its body is null.
        val response = await(repo::getUser)
        assertEquals(404, response.code())
        assertNull(response.body())
    }

    private fun quest(code: String) = BonusElement(code, 1, 0, "", "", false, code, false, "")

    /** The quest list for a user whose last daily was [hoursAgo] before the server's date. */
    private fun tasks(hoursAgo: Long, ten: Int, quest: String, refPayed: Int): List<BonusElement> {
        File(app.filesDir, "test.json").writeText("""{"daily":5,"referalsAddTen":50}""")
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val now = Date()
        // The last daily is now minus hoursAgo × 3,600,000 ms, e.g. 23 hours gives 82,800,000 ms
        // back.
        UserAcc.user = User(format.format(Date(now.time - hoursAgo * 3_600_000)), format.format(now), ten, quest, refPayed)
        repo.setQuestLoader(QuestList(listOf(quest("a"), quest("b"))))
        return repo.getTasks()
    }

    @Test
    fun questListAddsDailyAndTenReferralsAndLeavesOutCompletedQuests() {
        val tasks = tasks(hoursAgo = 23, ten = 0, quest = "a", refPayed = 3)
        // The ten-referrals quest comes first, then daily, then the downloaded quests; "a" is left
        // out because the user's QUEST lists it.
        assertEquals(listOf("ten", "daily", "b"), tasks.map { it.code })
        assertEquals(listOf(Constants.tenRefQuestTitle, Constants.dailyQuestTitle), tasks.take(2).map { it.title })
        assertEquals(listOf(50, 5), tasks.take(2).map { it.reward })
        // With 3 referrals paid the text carries 7, which is 10 minus 3.
        assertEquals(app.getString(R.string.ten_quests_desc, 7), tasks[0].description)
        assertEquals(app.getString(R.string.daily_quest_desc), tasks[1].description)
    }

    @Test
    fun noDailyQuestWithin22HoursAndNoTenReferralsQuestOnceTenIsSet() {
        // At 22 hours no daily quest appears, while at 23 it does, and TEN = 1 drops the
        // ten-referrals quest.
        assertEquals(listOf("a", "b"), tasks(hoursAgo = 22, ten = 1, quest = "", refPayed = 0).map { it.code })
    }

    @Test
    fun tenReferralsTextOnceTenArePaid() {
        // At 1 hour there is no daily, so the ten-referrals quest is index 0, and REF_PAYED = 10
        // switches its text.
        assertEquals(app.getString(R.string.ten_quest_ready), tasks(hoursAgo = 1, ten = 0, quest = "", refPayed = 10)[0].description)
    }
}
