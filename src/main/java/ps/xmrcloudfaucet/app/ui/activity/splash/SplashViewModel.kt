/*
 * Downloads a set of JSON data files into local storage during the splash screen, then reports
 * completion. Each loader builds a URL from the "server" preference, or CheckServer.BASE_URL when
 * that is unset, plus a path, and tries a language-specific file first. When
 * FileLoader.downloadFile returns false, it tries once more with a default path saved under the
 * same local name. loadDataFiles runs all eight loaders at once on Dispatchers.IO and waits for
 * them before posting AppState.Success(0) to liveData. The loaders' results are not checked, so
 * success is posted even when every download returned false.
 */
package ps.xmrcloudfaucet.app.ui.activity.splash

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import ps.xmrcloudfaucet.app.model.utils.CheckServer
import ps.xmrcloudfaucet.app.model.utils.FileLoader
import ps.xmrcloudfaucet.app.ui.AppState
import ps.xmrcloudfaucet.app.ui.MyApp
import ps.xmrcloudfaucet.app.ui.base.BaseViewModel

class SplashViewModel : BaseViewModel() {

    /**
     * Nothing runs and nothing is posted when checkInternetConnection returns false, so observers
     * of liveData get no value in that case.
     */
    fun loadDataFiles() {
        if (checkInternetConnection()) {
            // The child launches below inherit Dispatchers.IO from this coroutine. If any loader
            // throws, this parent coroutine is cancelled along with its other children, and the
            // success value is never posted.
            viewModelScope.launch(Dispatchers.IO) {
                val timeMills = System.currentTimeMillis()
                // This is the device-wide system language, not any per-app locale. A value of "en"
                // makes the loaders request paths such as "monero_cloud_faucet/108/en.json".
                val currentLanguage = Resources.getSystem().configuration.locale.language
                // All files are downloaded in parallel; success is posted once every download finished
                listOf(
                    launch { loadConfig(currentLanguage) },
                    launch { loadQuests(currentLanguage) },
                    launch { loadBanners(currentLanguage) },
                    launch { loadAds(currentLanguage) },
                    launch { loadInterstitial(currentLanguage) },
                    launch { loadScreenInfo(currentLanguage) },
                    launch { loadOffers(currentLanguage) },
                    launch {loadServers()}
                ).joinAll()
                // Logs the total time in milliseconds that all parallel downloads took, measured
                // from timeMills.
                Log.e("load", (System.currentTimeMillis() - timeMills).toString())
                // postValue is used because this runs on an IO thread and not the main thread. It
                // is reached only after joinAll has returned.
                liveData.postValue(AppState.Success(0))
            }
        }
    }

    /**
     * Unlike the other loaders, this one takes no language. Its fallback is a second named file,
     * and either one ends up as "servers.json".
     */
    fun loadServers() {
        val fileName = "servers/monero_cloud_faucet.json"
        // The base string is joined to fileName without a separator. The stored base, or BASE_URL,
        // must therefore end with "/" to form a valid path.
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "servers.json"))
        {
            val fileName = "servers/bitcoin_cloud_faucet.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "servers.json")
        }
    }

    fun loadOffers(currentLanguage: String) {
        val fileName = "offer/bcf_$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // A false return leads to the default.json request, which overwrites the same "offer.json"
        // target.
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "offer.json")) {
            val fileName = "offer/default.json"
            val url =MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "offer.json")
        }
    }

    fun loadScreenInfo(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/1.4/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // The screen info is saved as "info.json", whichever of the two paths succeeds.
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "info.json")) {
            val fileName = "monero_cloud_faucet/108/1.4/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "info.json")
        }
    }

    fun loadInterstitial(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/banners/full/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // This loader reads from the banners/full folder and stores the result as
        // "bannersBig.json", which keeps it apart from loadBanners' "banners.json".
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "bannersBig.json")) {
            val fileName = "monero_cloud_faucet/108/banners/full/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "bannersBig.json")
        }
    }

    fun loadAds(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/banners/reward/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // This loader reads from the banners/reward folder, and the result is saved as
        // "reward.json".
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "reward.json")) {
            val fileName = "monero_cloud_faucet/108/banners/reward/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "reward.json")
        }

    }

    fun loadBanners(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/banners/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // Only the top-level banners folder is used here, and the result is saved as
        // "banners.json".
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "banners.json")) {
            val fileName = "monero_cloud_faucet/108/banners/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "banners.json")
        }
    }

    fun loadQuests(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/quest/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // The quest list goes to "quests.json", and if the language file fails, the default is
        // tried.
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "quests.json")) {
            val fileName = "monero_cloud_faucet/108/quest/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "quests.json")
        }
    }

    fun loadConfig(currentLanguage: String) {
        val fileName = "monero_cloud_faucet/108/$currentLanguage.json"
        val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
        // The config file for this language is stored locally as "test.json". A failure is logged
        // before the default config is requested.
        if (!FileLoader.downloadFile(url, MyApp.appContext!!, "test.json")) {
            Log.e("deb","try load default config")
            val fileName = "monero_cloud_faucet/108/default.json"
            val url = MyApp.appContext!!.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server",CheckServer.BASE_URL) + fileName
            FileLoader.downloadFile(url, MyApp.appContext!!, "test.json")
        }


    }
}
