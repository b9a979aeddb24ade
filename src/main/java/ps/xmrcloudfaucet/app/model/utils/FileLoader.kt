package ps.xmrcloudfaucet.app.model.utils

import android.content.Context
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

object FileLoader {
    private val client = OkHttpClient()

    /** Blocking GET of [url] into [fileName] in the files folder; on an error status or no connection nothing is written. */
    fun downloadFile(url: String, context: Context, fileName: String): Boolean = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) File(context.filesDir, fileName).writeBytes(response.body!!.bytes())
            response.isSuccessful
        }
    } catch (e: IOException) {
        false
    }
}
