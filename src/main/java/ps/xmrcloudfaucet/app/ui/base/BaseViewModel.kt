/*
 * Base view model with a LiveData of AppState for observers, plus a connectivity check that reads
 * the app-wide context MyApp stores.
 */
package ps.xmrcloudfaucet.app.ui.base

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ps.xmrcloudfaucet.app.ui.AppState
import ps.xmrcloudfaucet.app.ui.MyApp

open class BaseViewModel : ViewModel() {
    val liveData = MutableLiveData<AppState>()

    fun checkInternetConnection(): Boolean {
        val manager = MyApp.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, and null == true is false, so a missing network
        // counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
