/*
 * Serves "AndroidKeyStore" from a map filled by Generator. Unlike the platform keystore, its
 * private keys stay extractable.
 */
package com.zennezo.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * 대체 구현(stand-in): 기기의 하드웨어 키스토어("AndroidKeyStore" JCA 공급자).
 * 별칭마다 RSA 키 쌍을 이 JVM 의 메모리에 만들어 두고, 공개 키를 돌려주는 인증서를 단 PrivateKeyEntry 로 내줍니다.
 */
object AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "하드웨어 키스토어 대체") {
    private val keyEntries = Collections.synchronizedMap(mutableMapOf<String, KeyStore.PrivateKeyEntry>())

    init {
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyPairGenerator", "RSA", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Generator()
        })
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String): Boolean = alias in keyEntries
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = keyEntries[alias]
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keyEntries
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keyEntries[alias]?.privateKey
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = keyEntries[alias]?.certificateChain
        override fun engineGetCertificate(alias: String): Certificate? = keyEntries[alias]?.certificate
        override fun engineGetCertificateAlias(cert: Certificate): String? = keyEntries.entries.firstOrNull { it.value.certificate == cert }?.key
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keyEntries.keys.toList())
        override fun engineSize(): Int = keyEntries.size
        override fun engineDeleteEntry(alias: String) { keyEntries.remove(alias) }
        /**
         * This is always null here, whereas the platform keystore reports each entry's creation
         * date.
         */
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias = ""

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

        override fun generateKeyPair(): KeyPair {
            // This always makes RSA 2048 and ignores every other KeyGenParameterSpec setting, and
            // the certificate is not X.509. The platform generator honors the spec's key size and
            // attaches a self-signed X.509 certificate.
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            keyEntries[alias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf(PublicKeyCertificate(pair.public)))
            return pair
        }
    }

    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("AndroidKeyStore") {
        override fun getPublicKey(): PublicKey = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = throw UnsupportedOperationException()
        override fun verify(key: PublicKey, sigProvider: String) = throw UnsupportedOperationException()
        override fun toString(): String = "AndroidKeyStore certificate for ${key.algorithm}"
    }
}
