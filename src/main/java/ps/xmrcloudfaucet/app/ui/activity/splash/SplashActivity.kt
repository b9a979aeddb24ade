package ps.xmrcloudfaucet.app.ui.activity.splash

import android.app.Activity
import android.os.Bundle
import ps.xmrcloudfaucet.app.ui.AppState

/** The launcher activity: downloads the startup files and finishes once they are in. */
class SplashActivity : Activity() {
    val viewModel = SplashViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.liveData.observeForever { if (it is AppState.Success) finish() }
        viewModel.loadDataFiles()
    }
}
