/*
 * Stores app settings in a private SharedPreferences file and encrypts strings with AES-CBC under
 * one key per install. The key is generated on first use, saved Base64-encoded in the same file
 * and then cached in memory. encrypt puts a fresh random IV before each cipher text, and decrypt
 * splits it off again. Both methods therefore depend on that saved key staying unchanged.
 */
package settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import base.BaseApplication
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * App-wide settings kept in their own SharedPreferences file, and the encryption used for stored
 * secrets (passwords, tokens, encrypted preferences): AES with a key made once per install.
 */
class SettingsStore private constructor(context: Context) {

    private val prefs: SharedPreferences = prefsOf(context)

    /** The chosen language (LanguagePK); 0 when none was chosen. */
    var languagePk: Int
        get() = prefs.getInt(KEY_LANGUAGE_PK, 0)
        set(value) = prefs.edit().putInt(KEY_LANGUAGE_PK, value).apply()

    companion object {
        private const val PREFS_NAME = "settings_store"
        private const val KEY_LANGUAGE_PK = "language_pk"
        private const val KEY_SECRET = "secret_key"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_SIZE = 16

        private var instance: SettingsStore? = null
        // Shared by every caller of encrypt and decrypt; key() fills it on first use and returns
        // it from then on.
        private var secretKey: SecretKey? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SettingsStore {
            return instance ?: SettingsStore(context.applicationContext ?: context).also { instance = it }
        }

        private fun prefsOf(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** The install's key: read from the settings file, made and stored there the first time. */
        @Synchronized
        private fun key(): SecretKey {
            secretKey?.let { return it }
            // Reads the application context from BaseApplication, so encrypt and decrypt work
            // without any SettingsStore instance.
            val prefs = prefsOf(BaseApplication.appContext)
            val stored = prefs.getString(KEY_SECRET, null)
            val key = if (stored != null) {
                SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
            } else {
                val generator = KeyGenerator.getInstance("AES")
                generator.init(256)
                generator.generateKey().also {
                    // commit writes at once, so the key is on disk before any text encrypted with
                    // it is stored; if the key were lost, every earlier cipher text would become
                    // unreadable.
                    prefs.edit().putString(KEY_SECRET, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
                }
            }
            secretKey = key
            return key
        }

        /** Encrypts the text; the result is Base64 of a random IV followed by the cipher text. */
        @JvmStatic
        fun encrypt(value: String): String {
            val iv = ByteArray(IV_SIZE)
            // A new random IV on every call makes equal texts encrypt to different results.
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key(), IvParameterSpec(iv))
            val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
            // For example, a 5-byte text pads to one 16-byte block, so 32 bytes are encoded: the
            // 16 IV bytes, then the 16 cipher bytes.
            return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
        }

        /** Reverses [encrypt]; null stays null. Throws when the value was not made by [encrypt]. */
        @JvmStatic
        fun decrypt(value: String?): String? {
            if (value == null) return null
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // Bytes 0 to 15 are read as the IV and the rest as the cipher text, matching the
            // layout that encrypt builds.
            cipher.init(Cipher.DECRYPT_MODE, key(), IvParameterSpec(bytes, 0, IV_SIZE))
            return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        }
    }
}
