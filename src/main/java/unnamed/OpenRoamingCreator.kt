/*
 * Builds Android Passpoint settings from a BeOpenRoaming record, using only username and password
 * authentication. createPasspointConfig fills the credential, an optional CA certificate and the
 * home provider fields. createPasspointSuggestion calls it first and wraps the result in a network
 * suggestion that the system can join. No state is kept between calls.
 */
package unnamed

import android.net.wifi.WifiNetworkSuggestion
import android.net.wifi.hotspot2.PasspointConfiguration
import android.net.wifi.hotspot2.pps.Credential
import android.net.wifi.hotspot2.pps.HomeSp
import android.os.Build
import android.util.Base64
import androidx.annotation.RequiresApi
import com.bratenor.engine.openroaming.BeOpenRoaming
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class OpenRoamingCreator {

    companion object {
        @RequiresApi(Build.VERSION_CODES.O)
        fun createPasspointConfig(
            openRoamingAp: BeOpenRoaming,
            isUidPwdSecure: Boolean = false
        ): PasspointConfiguration {
            val config = PasspointConfiguration()
            val credential = Credential()
            val userCred = Credential.UserCredential()
            userCred.username = openRoamingAp.eapUserName
            val pass: String = openRoamingAp.eapPassword
            // The password is stored base64-encoded; toByteArray uses UTF-8 here, so non-ASCII
            // characters become several bytes before encoding.
            val base64Encoded = Base64.encodeToString(pass.toByteArray(), Base64.DEFAULT)

            userCred.password = base64Encoded
            // EAP-TTLS
            userCred.eapType = 21
            userCred.nonEapInnerMethod = openRoamingAp.eapInnerMethod
            credential.userCredential = userCred
            credential.realm = openRoamingAp.realm

            // Only username and password authentication is set up, so the certificate credential,
            // client key and client chain are all cleared.
            credential.certCredential = null
            val caCert = openRoamingAp.caCert
            if (caCert != null) {
                val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                var x509Certificate: X509Certificate? = null

                try {
                    // Certificates are read one after another until the stream is empty. If
                    // parsing throws, the error is printed and the last certificate read before it
                    // is still used, or null if none was read.
                    val bais = ByteArrayInputStream(caCert.toByteArray())
                    // Only the last certificate in the data is kept
                    while (bais.available() > 0) {
                        x509Certificate = cf.generateCertificate(bais) as X509Certificate
                        println(x509Certificate.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                credential.caCertificate = x509Certificate

            }
            credential.clientPrivateKey = null
            credential.clientCertificateChain = null
            config.credential = credential


            val homeSp = HomeSp()
            homeSp.fqdn = openRoamingAp.fqdn
            homeSp.friendlyName = openRoamingAp.friendlyName
            homeSp.roamingConsortiumOis = longArrayOf(0x5A03BA0000)
            config.homeSp = homeSp

            return config
        }

        @RequiresApi(Build.VERSION_CODES.R)
        fun createPasspointSuggestion(
            openRoamingAp: BeOpenRoaming,
            isUidPwdSecure: Boolean = false
        ): WifiNetworkSuggestion {
            val passpointConfig = createPasspointConfig(openRoamingAp, isUidPwdSecure)
            // The suggestion can auto-join from the start and needs no app interaction to connect.
            val suggestion = WifiNetworkSuggestion.Builder()
                .setPasspointConfig(passpointConfig)
                .setCredentialSharedWithUser(true)
                .setIsAppInteractionRequired(false)
                .setIsInitialAutojoinEnabled(true)
                .setPriority(openRoamingAp.priority ?: 10).build()
            return suggestion
        }


    }
}
