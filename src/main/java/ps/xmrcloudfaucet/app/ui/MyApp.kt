/*
 * Application that, on creation, keeps its context and a single RemoteRepository in companion
 * fields, so view models and tests reach them without being handed a Context.
 */
package ps.xmrcloudfaucet.app.ui

import android.app.Application
import android.content.Context
import ps.xmrcloudfaucet.app.model.remoteRepo.IRemoteRepository
import ps.xmrcloudfaucet.app.model.remoteRepo.RemoteRepository

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        remoteRepository = RemoteRepository()
    }

    companion object {
        var appContext: Context? = null
        lateinit var remoteRepository: IRemoteRepository
    }
}
