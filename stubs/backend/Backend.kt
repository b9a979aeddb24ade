// Stand-in for the app's backend (PHP scripts on its server, which can't be had here): a small HTTP server on
// 127.0.0.1 that serves the startup files in files/ beside this file and answers the calls RemoteRepository makes,
// with the paths and fields of BCFApi, keeping users and withdrawals in memory. Compiled with the tests.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

object Backend {
    private val users = mutableMapOf<String, MutableMap<String, Any>>()
    private val withdrawals = mutableListOf<MutableMap<String, Any>>()
    private lateinit var server: HttpServer

    /** Starts serving [files] and the calls on a free port; returns the base address, ending in "/". */
    fun start(files: File): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            val file = File(files, path)
            val body = when {
                path.endsWith(".php") -> {
                    val form = listOfNotNull(exchange.requestURI.rawQuery, exchange.requestBody.readBytes().decodeToString())
                    val params = form.joinToString("&").split('&').filter { '=' in it }
                        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                    call(path.substringAfterLast('/'), params)?.let { Gson().toJson(it) }
                }
                file.isFile && ".." !in path -> file.readText()
                else -> null
            }?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /** Answers one call; null (404) for a user or withdrawal it doesn't hold. */
    private fun call(name: String, p: Map<String, String>): Any? {
        if (name == "ping.php") return emptyMap<String, Any>()
        if (name == "add.php") users[p.getValue("REF_CODE")] = mutableMapOf(
            "QUEST" to "", "TEN" to 0, "REF_PAYED" to 0, "REFERALS" to 0, "BITLABS" to 0, "DAILY" to "2000-01-01 00:00:00"
        )
        val withdrawal = withdrawals.find { it["TRANZACTION_ID"].toString() == p["TRANZACTION_ID"] }
        val id = p["ID"] ?: p["uid"] ?: withdrawal?.get("ID")
        val user = users[p["REF_CODE"]] ?: users.values.find { it["ID"] == id }
            ?: return if (name == "get_user_updated_v2.php") emptyList<Any>() else null
        when (name) {
            "add.php", "update_value.php", "update_boost_level.php", "update_ref_payed.php", "update_ten.php",
            "update_entered_code.php" -> user.putAll(p)
            "update_quest.php" -> user["QUEST"] = "${user["QUEST"]},${p["QUEST"]}".trim(',')
            "update_daily.php" -> user["DAILY"] = now()
            "update.php" -> user["REFERALS"] = user["REFERALS"] as Int + 1
            "clear_bitlabs.php" -> user["BITLABS"] = 0
            "add_transaction.php" -> withdrawals += mutableMapOf(
                "TRANZACTION_ID" to withdrawals.size + 1, "ID" to user.getValue("ID"), "VALUE" to p.getValue("VALUE"),
                "STATUS" to 0, "MESSAGE" to ""
            )
            "update_value_tranzaction.php" -> withdrawal!!["STATUS"] = p.getValue("STATUS")
            "update_value_tranzaction_appelation.php" -> withdrawal!!["MESSAGE"] = p.getValue("MESSAGE")
            "get_transactions.php", "get_user_updated_v2.php" -> {}
            else -> return null
        }
        return when {
            name.contains(Regex("tran[sz]action")) -> withdrawals.filter { it["ID"] == user["ID"] }
            name == "get_user_updated_v2.php" || name == "clear_bitlabs.php" -> listOf(user + ("CURRENT_SERVER_DATE" to now()))
            else -> user + ("CURRENT_SERVER_DATE" to now())
        }
    }
}
