package ps.xmrcloudfaucet.app.model.utils

/** Default server addresses, used while no "server" preference is stored. */
object CheckServer {
    const val BASE_URL = "https://example.com/"
    const val LAST_SERVER = "https://example.org/"
}
