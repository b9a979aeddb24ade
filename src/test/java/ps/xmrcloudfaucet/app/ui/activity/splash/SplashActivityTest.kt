/*
 * Runs the splash against a MockWebServer that serves only the default files and the first servers
 * file, and answers 404 to everything else. The success test checks that the splash falls back to
 * each default file, saves exactly eight files, posts Success(0) and finishes. The no-connection
 * test turns the network off and checks that the splash neither requests nor posts anything.
 */
package ps.xmrcloudfaucet.app.ui.activity.splash

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ps.xmrcloudfaucet.app.ui.AppState
import ps.xmrcloudfaucet.app.waitFor

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Only the default files and the first servers file exist; each answers its own path
        server.dispatcher = object : Dispatcher() {
            // The body is the request path itself, so each saved file's text names the URL it was
            // downloaded from.
            override fun dispatch(request: RecordedRequest) = request.path!!.let {
                if (it.endsWith("/default.json") || it == "/servers/monero_cloud_faucet.json") MockResponse().setBody(it)
                else MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // commit stores the address at once, before the splash reads the preference.
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("server", server.url("/").toString()).commit()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun savesTheDefaultFilesWhenTheLanguageFilesAreMissingAndPostsSuccess() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        waitFor { splash.isFinishing }
        assertEquals(AppState.Success(0), splash.viewModel.liveData.value)
        val saved = mapOf(
            "test.json" to "/monero_cloud_faucet/108/default.json",
            "quests.json" to "/monero_cloud_faucet/108/quest/default.json",
            "banners.json" to "/monero_cloud_faucet/108/banners/default.json",
            "reward.json" to "/monero_cloud_faucet/108/banners/reward/default.json",
            "bannersBig.json" to "/monero_cloud_faucet/108/banners/full/default.json",
            "info.json" to "/monero_cloud_faucet/108/1.4/default.json",
            "offer.json" to "/offer/default.json",
            "servers.json" to "/servers/monero_cloud_faucet.json"
        )
        // Comparing the whole files folder means any extra or missing file, or a file filled from
        // the wrong URL, fails.
        assertEquals(saved, app.filesDir.listFiles()!!.associate { it.name to it.readText() })
        // Seven language files asked for first, then their defaults, and the servers file
        assertEquals(15, server.requestCount)
    }

    @Test
    fun withoutConnectionRequestsAndPostsNothing() {
        // With no active network info, checkInternetConnection returns false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // A condition that never holds makes this idle the looper for a full second, so any queued
        // work would have run.
        waitFor(1) { false }
        assertEquals(0, server.requestCount)
        // Nothing was posted, so the LiveData still holds no value.
        assertNull(splash.viewModel.liveData.value)
    }
}
