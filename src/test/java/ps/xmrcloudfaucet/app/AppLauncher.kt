/*
 * Drives the app under Robolectric against the local Backend server. Backend's address goes into
 * the "server" preference, the splash downloads the startup files, and then each repository call
 * runs in turn with its status and body printed. waitFor and await turn the repository's callbacks
 * into blocking steps by idling the main looper until an answer arrives. The calls read the shared
 * UserAcc, so the account is set before the calls that need it, and order matters: the referrer
 * must exist before sendRefCode, and a withdrawal must exist before it is updated.
 */
package ps.xmrcloudfaucet.app

import android.content.Context
import android.os.Looper
import backend.Backend
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.CompletableFuture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ps.xmrcloudfaucet.app.model.UserAcc
import ps.xmrcloudfaucet.app.model.questModel.QuestList
import ps.xmrcloudfaucet.app.ui.MyApp
import ps.xmrcloudfaucet.app.ui.activity.splash.SplashActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Runs the main looper until [done] holds or [seconds] have passed. */
fun waitFor(seconds: Int = 30, done: () -> Boolean): Boolean {
    // Kept in milliseconds as a Long; with seconds = 1 the loop runs about 1000 ms, roughly a
    // hundred rounds of idle plus a 10 ms sleep.
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < deadline) {
        // Callbacks and LiveData posts queued on the main looper run only when it is idled here,
        // so without this the condition could not change.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** Makes a repository call and gives the first answer its callback receives. */
fun <T> await(call: (Callback<T>) -> Unit): Response<T> {
    val answer = CompletableFuture<Response<T>>()
    call(object : Callback<T> {
        override fun onResponse(c: Call<T>, response: Response<T>) { answer.complete(response) }
        override fun onFailure(c: Call<T>, t: Throwable) { answer.completeExceptionally(t) }
    })
    // The future completes from either callback; get() then returns the response or throws the
    // failure wrapped in an ExecutionException.
    waitFor { answer.isDone }
    return answer.get()
}

/**
 * The app's start under Robolectric, against the backend stand-in: the splash, then each job of the app's repository
 * as a signed-in user. Run with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes at once, so the address is stored before the splash and the repository
        // read the preference.
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
            .putString("server", Backend.start(File("stubs/backend/files"))).commit()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        println("splash: ${splash.viewModel.liveData.value}")
        app.filesDir.listFiles()!!.sorted().forEach { println("  ${it.name}: ${it.length()} bytes") }

        val repo = MyApp.remoteRepository
        fun <T> job(name: String, call: (Callback<T>) -> Unit) =
            await(call).also { println("$name: ${it.code()} ${it.body()}") }.body()
        // rebuildRetrofit runs first, as in RemoteRepositoryTest's setup, once the server address
        // is stored.
        job("rebuildRetrofit + ping") { repo.rebuildRetrofit(); repo.ping(it) }
        // Bob registers with ref "777" so that sendRefCode("777") later finds a user; Backend
        // answers 404 for a code it does not hold.
        UserAcc.account = GoogleSignInAccount("2002", "Bob")
        UserAcc.userRef = "777"
        job("addUser (referrer)", repo::addUser)
        UserAcc.account = GoogleSignInAccount("1001", "Alice")
        UserAcc.userRef = "123456"
        job("addUser", repo::addUser)
        job("sendRefCode") { repo.sendRefCode(it, "777") }
        job("updateValue") { repo.updateValue(it, 500) }
        job("updateQuest") { repo.updateQuest(it, "video") }
        job("dailyComplete", repo::dailyComplete)
        job("updateBoostLevel") { repo.updateBoostLevel(it, 2) }
        job("updateRefPayed") { repo.updateRefPayed(it, 3) }
        job("updateTen") { repo.updateTen(it, 0) }
        job("clearBitLabs", repo::clearBitLabs)
        job("addTransaction") { repo.addTransaction(it, 400) }
        // Backend numbers withdrawals from size + 1, so the one addTransaction just added has id
        // 1.
        job("updateTransaction") { repo.updateTransaction(it, 1, 1) }
        job("appellationTransaction") { repo.appellationTransaction(it, 1, "not received") }
        job("getTransactions", repo::getTransactions)
        // getTasks reads UserAcc.user, so the record Backend finds by Alice's ref "123456" is
        // stored before it.
        UserAcc.user = job("getUser", repo::getUser)!![0]
        // quests.json is the file the splash saved above.
        repo.setQuestLoader(Gson().fromJson(File(app.filesDir, "quests.json").readText(), QuestList::class.java))
        println("getTasks: ${repo.getTasks().map { "${it.code} (${it.reward}): ${it.description}" }}")
        Backend.stop()
    }
}
