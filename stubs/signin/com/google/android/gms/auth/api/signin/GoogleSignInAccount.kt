// Stand-in for Google Sign-In's account (a sign-in service, not rebuilt here): just the signed-in user's id and name.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val id: String, val givenName: String)
