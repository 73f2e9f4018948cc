/*
 * Builds an onboarding setup that holds runtime stage objects alongside a serializable description
 * of those stages. The setup can be built fluently, from a dictionary or from a YAML file. Each
 * stage method appends one runtime stage to onboardingStages and one StageConfig to
 * onboardingConfigBase.stages, so the two lists stay in step and in the same order. withUserToken
 * must run before any stage is added, because it creates the OnboardingClient that the stages
 * dereference. toYAML and toDictionary serialize only onboardingConfigBase, while parceling
 * carries the token, the runtime stages and the client.
 */
package com.lordabex.onboarding.config

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.OnboardingConfigBase
import com.lordabex.onboarding.StageConfig
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.stages.adddocument.AddDocumentStage
import com.lordabex.onboarding.stages.addface.AddFaceStage
import com.charleskorn.kaml.Yaml
import com.google.gson.Gson
import java.io.File
import kotlinx.serialization.json.Json
import org.json.JSONObject

@SuppressLint("ParcelCreator")
class OnboardingConfig : Parcelable {

    var url: String = AliceUrl.onboarding
    var userToken: String = ""

    /**
     * Runtime stages in the order they were added; index i matches onboardingConfigBase.stages[i]
     * when every stage is added through the with...Stage methods.
     */
    internal var onboardingStages: ArrayList<OnboardingStage> = arrayListOf()
    var onboardingConfigBase: OnboardingConfigBase = OnboardingConfigBase(arrayListOf())

    /**
     * Stays null until withUserToken runs; the stage methods dereference it with !!, so adding a
     * stage first throws a NullPointerException.
     */
    var onboardingClient: OnboardingClient? = null

    constructor()

    /**
     * Reads values in the same order writeToParcel writes them: token, stage list, client. url and
     * onboardingConfigBase keep their default values.
     */
    constructor(parcel: Parcel) : this() {
        userToken = parcel.readString()!!

        val readList = ArrayList<OnboardingStage>()
        parcel.readList(readList, OnboardingStage::class.java.classLoader)
        onboardingStages = readList
        onboardingClient = parcel.readParcelable<OnboardingClient?>(
            OnboardingClient::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<OnboardingConfig> {
        override fun createFromParcel(parcel: Parcel): OnboardingConfig {
            return OnboardingConfig(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingConfig?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns a fresh, empty instance; every with... method mutates that instance and returns
         * it, so calls can be chained.
         */
        fun builder(): OnboardingConfig {
            return OnboardingConfig()
        }

        /**
         * This method creates an OnboardingConfig from a Dictionary (String)
         *
         * @param onboardingConfigDictionary configuration (object Dictionary<String, Any>)
         * @param withUserToken user token
         * @return OnboardingConfig object
         */
        fun fromDictionary(onboardingConfigDictionary: Any, withUserToken: String): OnboardingConfig {
            // Passes the input's toString through JSONObject to get JSON text for kotlinx
            // decoding; JSONObject throws if that text is not a JSON object.
            val configJson: String = JSONObject(onboardingConfigDictionary.toString()).toString()
            val onboardingConfigBase: OnboardingConfigBase = Json.decodeFromString(OnboardingConfigBase.serializer(), configJson)
            return fromOnboardingConfigBase(onboardingConfigBase, withUserToken)
        }

        /**
         * This method reads a YAML file at the given path and creates an OnboardingConfig from it
         *
         * @param path Path to your configuration file
         * @param withUserToken user token
         * @return OnboardingConfig object
         */
        fun fromYAML(path: String, withUserToken: String): OnboardingConfig {
            // trimIndent removes the indentation shared by all lines, so an indented file still
            // parses as top-level YAML.
            val data: String = File(path).readText().trimIndent()
            val parser = Yaml.default
            val onboardingConfigBase: OnboardingConfigBase = parser.decodeFromString(OnboardingConfigBase.serializer(), data)
            return fromOnboardingConfigBase(onboardingConfigBase, withUserToken)
        }

        private fun fromOnboardingConfigBase(onboardingConfigBase: OnboardingConfigBase, withUserToken: String): OnboardingConfig {
            var onboardingConfig = builder()
            // The component name and version are copied before withUserToken so the client is
            // built with them rather than with the fallback values.
            onboardingConfig.onboardingConfigBase.componentName = onboardingConfigBase.componentName
            onboardingConfig.onboardingConfigBase.componentVersion = onboardingConfigBase.componentVersion
            onboardingConfig = onboardingConfig.withUserToken(withUserToken)

            // Stages are replayed through the builder methods instead of being copied, so both the
            // runtime list and the stage descriptions get filled.
            for (stage: StageConfig in onboardingConfigBase.stages) {
                // Every stage name other than "addSelfie" is treated as a document stage; its type
                // and issuingCountry must be non-null, or !! throws.
                if (stage.stage == "addSelfie") {
                    onboardingConfig = onboardingConfig.withAddSelfieStage()
                } else {
                    val type: DocumentType = DocumentType.value(stage.type!!)
                    onboardingConfig = onboardingConfig.withAddDocumentStage(type, stage.issuingCountry!!)
                }
            }
           return onboardingConfig
        }

    }

    fun withUserToken(userToken: String): OnboardingConfig {
        this.userToken = userToken
        // The client captures the current url, token and component values; changing url afterwards
        // does not affect a client that already exists.
        this.onboardingClient= OnboardingClient(this.url, this.userToken, this.onboardingConfigBase.componentName ?: "onboarding-android", this.onboardingConfigBase.componentVersion ?: "v1.6.0")

        return this
    }

    fun withAddSelfieStage(): OnboardingConfig {
        onboardingStages.add(AddFaceStage(this.onboardingClient!!, this.userToken))
        onboardingConfigBase.stages.add(StageConfig("addSelfie", "onboarding_face"))
        return this
    }

    @Deprecated("We are going to replace with withAddSelfieStage")
    fun withAddFaceStage(): OnboardingConfig {
        return withAddSelfieStage()
    }


    @Deprecated("We are going to replace with withAddDocumentStage")
    @JvmOverloads fun withDocumentStage(type: DocumentType = DocumentType.IDCARD,
                                        issuingCountry: String = "SELECT"): OnboardingConfig {
        return withAddDocumentStage(type, issuingCountry)
    }

    @JvmOverloads fun withAddDocumentStage(type: DocumentType = DocumentType.IDCARD,
                                           issuingCountry: String = "SELECT",
                                           documentStageConfig: DocumentStageConfig = DocumentStageConfig()): OnboardingConfig {
        // A passport always gets "AUTO" in its DocumentConfig, but the StageConfig below records
        // the caller's value. For example, PASSPORT with "MX" gives the stage "AUTO" and the
        // description "MX".
        val country = if (type == DocumentType.PASSPORT) "AUTO" else issuingCountry
        val documentConfig = DocumentConfig(type, issuingCountry = country)
        val typeStage = getTypeStageFromDocumentType(documentConfig.type)
        onboardingStages.add(AddDocumentStage(onboardingClient!!, documentConfig, typeStage, documentStageConfig))
        onboardingConfigBase.stages.add(StageConfig("addDocument", type.description(), issuingCountry))
        return this
    }

    /**
     * The when covers every DocumentType without an else branch, so adding a new constant stops
     * compilation until it is mapped here.
     */
    private fun getTypeStageFromDocumentType(documentConfigType: DocumentType): TypeStage {
        return when (documentConfigType) {
            DocumentType.IDCARD -> { TypeStage.IDCARD }
            DocumentType.DRIVERLICENSE -> { TypeStage.DRIVERLICENSE }
            DocumentType.PASSPORT -> { TypeStage.PASSPORT }
            DocumentType.RESIDENCEPERMIT -> { TypeStage.RESIDENCE_PERMIT }
        }
    }

    fun toYAML(): String {
        val yaml = Yaml.default
        // Removes every double quote from the output, including any quotes that belong inside
        // values.
        return yaml.encodeToString(OnboardingConfigBase.serializer(), this.onboardingConfigBase).replace("\"", "")
    }

    fun toDictionary(): Map<String, Any> {
        val result = Json.encodeToString(OnboardingConfigBase.serializer(), this.onboardingConfigBase)
        // Gson decodes into an untyped HashMap, so nested objects become maps and JSON numbers
        // become Double.
        return Gson().fromJson<HashMap<String, Any>>(result, HashMap::class.java)
    }

    /**
     * The write order must match the order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userToken)
        parcel.writeList(onboardingStages)
        parcel.writeParcelable(onboardingClient, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
