// Stand-in for the Facebook/Google/LINE/Twitter/TikTok sign-in SDKs, which are not rebuilt: a sign-in
// always succeeds with this install's account of that provider (a random id kept in SharedPreferences
// until signOut) and a nickname made from it.
package standin.signin

import android.content.Context
import java.util.UUID

/**
 * Sign-in always succeeds: each provider gets a random id stored in SharedPreferences until
 * signOut, plus a nickname taken from it.
 */
object SignInStandIn {

    /** A signed-in provider account. */
    class Account(val id: String, val nickname: String)

    /** Signs in to [provider]; the same id comes back until [signOut]. */
    fun signIn(context: Context, provider: String): Account {
        val prefs = prefs(context)
        val id = prefs.getString(provider, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(provider, it).apply() }
        return Account(id, "$provider-${id.take(8)}")
    }

    /** Signs out of [provider]; the next sign-in gives a new account id. */
    fun signOut(context: Context, provider: String) {
        prefs(context).edit().remove(provider).apply()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences("standin_sign_in", Context.MODE_PRIVATE)
}
