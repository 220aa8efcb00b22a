/*
 * Keeps one fingerprint-protected password per user: an AES/CBC/PKCS7 key in the Android Keystore
 * and an encrypted file in the app's files directory, both named by deriveKeyMaterial. A caller
 * first gets a CryptoObject from createCryptoObject (enrol to encrypt, otherwise to decrypt), has
 * it unlocked by fingerprint authentication, and then passes the authenticated cipher to
 * encryptPassword or decryptPassword. hasCredentials and deleteCredentials only check or remove
 * the file; the Keystore key stays in place.
 */
package app.fingerprint

import android.app.Activity
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.cache.dropFirst
import app.cache.fileExists
import app.cache.getOrCreateSalt
import app.cache.hashUserName
import app.cache.loadOrCreateSalt
import app.cache.prependIv
import app.cache.readFile
import app.cache.takeFirst
import app.cache.writeFile
import java.io.File
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec

class FingerprintCipherStore(private val activity: Activity) {

    private fun fileFor(keyName: String) =
        File(activity.filesDir, prefixedKey(keyName))

    private fun prefixedKey(key: String) = "fingerprintV2_$key"

    // Key alias and file name are derived from the user name hashed with a stored salt
    private fun deriveKeyMaterial(benutzerkennung: String): String {
        val context = activity.applicationContext
        // This is a lambda, so loadOrCreateSalt runs only when getOrCreateSalt calls it.
        val saltProvider = {
            loadOrCreateSalt(
                fileAvailable = context.fileExists(),
                loadFile = context.readFile(),
                saveFile = context.writeFile()
            )
        }
        return hashUserName(benutzerkennung) { getOrCreateSalt(context.fileExists(), saltProvider) }
    }

    fun deleteCredentials(benutzerkennung: String) {
        val credentialsFile = fileFor(deriveKeyMaterial(benutzerkennung))
        if (credentialsFile.exists()) credentialsFile.delete()
    }

    fun createCryptoObject(benutzerkennung: String, isEnroll: Boolean): FingerprintManager.CryptoObject? {
        val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
        val c = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)

        val material = deriveKeyMaterial(benutzerkennung)
        // Enrolling generates a fresh key under the alias, and AndroidKeyStore replaces any entry
        // already there, so a file written with the old key no longer decrypts. Because user
        // authentication is required, the key works only after the returned CryptoObject has been
        // authenticated.
        val cipher = if (isEnroll) {
            val keyGenerator: KeyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(KeyGenParameterSpec.Builder(
                material,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build())
            keyGenerator.generateKey()
            keyStore.load(null)//reload
            val key = keyStore.getKey(material, null)!!
            // No IV is given, so the cipher creates a random one; encryptPassword stores it with
            // the ciphertext through prependIv.
            c.init(Cipher.ENCRYPT_MODE, key)
            c
        } else {
            // Decrypting needs both the file and the key: a missing file makes readBytes throw and
            // a missing alias makes !! throw. The first blockSize bytes taken by takeFirst (16 for
            // AES) serve as the IV.
            val content = fileFor(material).readBytes()
            val key = keyStore.getKey(material, null)!!
            c.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(content.takeFirst(c.blockSize)))
            c
        }
        return FingerprintManager.CryptoObject(cipher)
    }

    fun hasCredentials(benutzerKennung: String): Boolean {
        val credentialsFile = fileFor(deriveKeyMaterial(benutzerKennung))
        return credentialsFile.exists()
    }

    fun decryptPassword(cipher: Cipher, benutzerkennung: String): String {
        val credentialsFile = fileFor(deriveKeyMaterial(benutzerkennung))
        // Returns an empty string both when no file exists and when doFinal fails, for example on
        // bad padding or an unauthenticated cipher.
        if (!credentialsFile.exists()) return ""
        val encryptedPassword = credentialsFile.readBytes().dropFirst(cipher.blockSize)
        val output = try{cipher.doFinal(encryptedPassword) } catch(e:Exception){null}
        return if(output != null){
            // If the text contains the marker exactly once, only what follows it is returned:
            // "fingerprint-encrypted-password_abc" splits into ["", "abc"] and yields "abc", while
            // plain "abc" gives one element and is returned whole.
            val  array = String(output).split("fingerprint-encrypted-password_")
            if (array.size==2) array[1] else  String(output)
        }else ""
    }

    fun encryptPassword(cipher: Cipher, benutzerkennung: String, password: String) {
        // writeBytes replaces any earlier file; the UTF-8 ciphertext gets the cipher's IV through
        // prependIv, matching the blockSize-based takeFirst and dropFirst reads used for
        // decryption.
        fileFor(deriveKeyMaterial(benutzerkennung)).writeBytes(
            cipher.doFinal(password.toByteArray(Charsets.UTF_8)).prependIv(cipher.iv)
        )
    }
}
