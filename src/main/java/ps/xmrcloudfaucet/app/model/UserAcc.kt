package ps.xmrcloudfaucet.app.model

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/** The signed-in user's state. */
object UserAcc {
    lateinit var account: GoogleSignInAccount
    // The user's referral code, a text of digits
    lateinit var userRef: String
    // The user as last fetched from the backend
    lateinit var user: User
}
