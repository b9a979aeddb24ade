package ps.xmrcloudfaucet.app.model

import android.content.Context
import com.google.gson.Gson
import java.io.File

/** The remote config that the splash saved as "test.json"; the rewards of the daily and ten-referrals quests. */
class Config(val daily: Int, val referalsAddTen: Int) {
    companion object {
        fun getInstance(context: Context?): Config =
            Gson().fromJson(File(context!!.filesDir, "test.json").readText(), Config::class.java)
    }
}
