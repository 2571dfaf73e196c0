/*
 * Tracks which server environment the app talks to and keeps it in step with stored settings and
 * the network client's base URL. The value starts as production. It changes only through
 * setEnvironment, which stores the name and repoints WebApiClient, or through reloadEnvironment,
 * which reads the stored name back.
 */
package app.core

import app.network.WebApiClient
import com.jeunesseglobal.JMobile.BuildConfig

object EnvironmentManager {

    private var currentEnvironment: Environment = Environment.PROD

    val environment: Environment
        get() = currentEnvironment

    /**
     * Builds with any application ID other than the primary one get only production and
     * development; the primary one also gets staging, QA and China.
     */
    val availableEnvironments: Array<String>
        get() =
            if (BuildConfig.APPLICATION_ID != "com.jeunesseglobal.JMobile") {
                arrayOf(
                    Environment.PROD.displayName,
                    Environment.DEV.displayName
                )
            } else {
                arrayOf(
                    Environment.PROD.displayName,
                    Environment.DEV.displayName,
                    Environment.STAGE.displayName,
                    Environment.QA.displayName,
                    Environment.CHINA.displayName
                )
            }

    /**
     * An empty stored name and an unrecognised one both give PROD.
     */
    private fun readStoredEnvironment(): Environment {
        val environmentName = ContactApi.getStoredEnvironment()
        return if (environmentName.isEmpty()) {
            Environment.PROD
        } else {
            Environment.fromValue(environmentName)
        }
    }

    /**
     * The field must be set before WebHelper.apiBaseUrl is read, because that getter picks its
     * host from environment. Unknown names become PROD, and PROD's name is then stored.
     */
    fun setEnvironment(currentEnvironment: String) {
        this.currentEnvironment = Environment.fromValue(currentEnvironment)
        ContactApi.setStoredEnvironment(this.currentEnvironment.displayName)
        WebApiClient.baseUrl = WebHelper.apiBaseUrl

    }

    /**
     * Unlike setEnvironment, this does not update WebApiClient.baseUrl.
     */
    fun reloadEnvironment() {
        this.currentEnvironment = readStoredEnvironment()
    }

    enum class Environment(private val value: String) {
        PROD("Prod"),
        DEV("Dev"),
        STAGE("Stage"),
        QA("QA"),
        CHINA("China");

        val displayName: String
            get() = value

        companion object {
            /**
             * Matches display names exactly and case-sensitively, so "QA" gives QA but "qa" gives
             * PROD.
             */
            fun fromValue(valueName: String): Environment {
                for (env in values()) {
                    if (env.displayName == valueName) {
                        return env
                    }
                }
                // Unknown names fall back to production
                return PROD
            }
        }
    }

}
