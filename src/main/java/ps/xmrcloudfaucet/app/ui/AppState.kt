/*
 * Results that view models post to observers; the only kind is Success.
 */
package ps.xmrcloudfaucet.app.ui

sealed class AppState {
    data class Success(val value: Int) : AppState()
}
