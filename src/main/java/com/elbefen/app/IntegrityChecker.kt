package com.elbefen.app

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import common.FeatureFlags
import app.glass.Logger
import java.security.KeyPairGenerator
import java.security.KeyStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object IntegrityChecker {
    private val scope = Mutex()
    @Volatile private var appContext: Context? = null

    @JvmStatic fun checkWithTimeout(ctx: Context, timeoutMs: Long): Boolean = try {
        runBlocking {
            (withTimeoutOrNull(timeoutMs) { runIntegrityCheck(ctx) }) ?: true
        }
    } catch (_: Throwable) { true }

    fun clearCache(ctx: Context) { try { getPrefs(ctx).edit().putLong("until", 0).apply() } catch (_: Throwable) {} }
    fun clearCachedState() { appContext?.let { clearCache(it) } }

    suspend fun runIntegrityCheck(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            appContext = context.applicationContext
            val uid = FeatureFlags.uid
            if (uid.isEmpty() || FeatureFlags.deviceSecret.isEmpty()) return@withContext true
            val prefs = getPrefs(context)
            // A cached result counts only while it stays valid for at least another 30 minutes
            val isCachedValid = {
                prefs.getString("uid", "") == uid && prefs.getLong("until", 0L) > System.currentTimeMillis() + 1_800_000L
            }
            if (isCachedValid()) return@withContext true
            scope.withLock {
                if (isCachedValid()) true else verifyIntegrity(context, uid)
            }
        } catch (t: Throwable) {
            try { Logger.log("warn", "integrity: ${t.javaClass.simpleName}") } catch (_: Throwable) {}
            true
        }
    }

    private fun getPrefs(context: Context): SharedPreferences = context.applicationContext.getSharedPreferences("MetrixIntegrity", Context.MODE_PRIVATE)

    private fun saveState(prefs: SharedPreferences, uid: String, until: Long) {
        prefs.edit().putString("uid", uid).putLong("until", until.coerceAtMost(System.currentTimeMillis() + 21_600_000L)).apply()
    }

    private suspend fun verifyIntegrity(context: Context, uid: String): Boolean {
        val prefs = getPrefs(context)
        val state = ApiClient.get("/account/$uid/integrity")
        if (!state.isSuccess) { saveState(prefs, uid, System.currentTimeMillis() + 600_000L); return true }
        val gs = state.json ?: return true
        val mode = gs.optString("mode", "off")
        if (mode == "off") { saveState(prefs, uid, System.currentTimeMillis() + 3_600_000L); return true }
        if (gs.optBoolean("valid", false)) { saveState(prefs, uid, gs.optLong("expires", 0L) * 1000L); return true }
        val ch = ApiClient.post("/account/$uid/integrity/challenge")
        val challengeB64 = ch.json?.optString("challenge", "") ?: ""
        if (!ch.isSuccess || challengeB64.isEmpty()) {
            saveState(prefs, uid, System.currentTimeMillis() + 300_000L); return true
        }
        val challenge = Base64.decode(challengeB64, Base64.DEFAULT)
        val chain = try { buildCertChain(challenge) } catch (_: Throwable) { null }
        val body = JSONObject().put("challenge", challengeB64).put("chain", JSONArray(chain ?: emptyList<String>()))
        val att = ApiClient.sendRequest("POST", "/account/$uid/integrity/attest", body, 20_000)
        val done = att.json
        val ok = att.isSuccess && (done?.optBoolean("ok", true) ?: true)
        val until = if (ok) { val exp = done?.optLong("expires", 0L) ?: 0L; if (exp > 0) exp * 1000L else System.currentTimeMillis() + 3_600_000L }
        else { System.currentTimeMillis() + 300_000L }
        saveState(prefs, uid, until)
        try {
            val msg = if (ok) "ok ${done?.optString("level")}" else "failed ${done?.optJSONArray("reasons")}"
            Logger.log("info", "integrity: $msg")
        } catch (_: Throwable) {}
        return ok || mode == "report"
    }

    fun buildCertChain(challenge: ByteArray): List<String>? {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val alias = "mx_attest_v1"
        val made = generateAttestationKey(ks, alias, challenge, strongBox = true) || generateAttestationKey(ks, alias, challenge, strongBox = false)
        if (!made) return null
        val certs: Array<out java.security.cert.Certificate> = ks.getCertificateChain(alias) ?: return null
        try { ks.deleteEntry(alias) } catch (_: Throwable) {}
        val out = ArrayList<String>(certs.size)
        for (cert in certs) out.add(Base64.encodeToString(cert.encoded, Base64.NO_WRAP))
        return out
    }

    private fun generateAttestationKey(ks: KeyStore, alias: String, challenge: ByteArray, strongBox: Boolean): Boolean {
        return try {
            if (ks.containsAlias(alias)) ks.deleteEntry(alias)
            val b = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(java.security.spec.ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAttestationChallenge(challenge)
            if (strongBox && android.os.Build.VERSION.SDK_INT >= 28) b.setIsStrongBoxBacked(true)
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply {
                initialize(b.build()); generateKeyPair()
            }
            true
        } catch (_: Throwable) { false }
    }
}
