/*
 * Stores one EAP credential set, with a Moshi adapter generated for it, and parses its CA
 * certificate text into an X509Certificate.
 */
package com.bratenor.engine.profiles.realms

import com.squareup.moshi.JsonClass
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@JsonClass(generateAdapter = true)
data class EapRealm(
    val identity: String,
    val password: String,
    val domainSuffixMatch: String,
    val caCertificate: String?
) {
    fun getParsedCaCertificate(): X509Certificate? {
        val certFactory=CertificateFactory.getInstance("X.509")
        // A null caCertificate throws NullPointerException; the text is read as UTF-8 bytes.
        val stream = ByteArrayInputStream(caCertificate!!.toByteArray(Charsets.UTF_8))
        // Stays null for empty text, since the loop then never runs.
        var ca: X509Certificate? = null
        // The last certificate in the PEM text is returned
        while (stream.available() > 0) {
            ca = certFactory.generateCertificate(stream) as X509Certificate
            println(ca.toString())
        }
        return ca
    }
}
