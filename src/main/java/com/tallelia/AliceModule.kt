/*
 * Exposes identity onboarding to React Native JavaScript as promise-returning methods. Each method
 * either calls the onboarding library's commands directly or starts a helper activity and waits
 * for its result. Every method stores its promise in one shared field. Direct commands settle it
 * from their callback. Activity-based methods are settled later in onActivityResult, which tells
 * the flows apart by request code. Values handed back are strings: either the library's response
 * content or an error string built by TransformationTools. onActivityResult receives anything only
 * because the constructor registers the module as an activity event listener.
 */
package com.tallelia

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.util.Patterns
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.auth.Response
import com.lordabex.onboarding.auth.SandboxAuthenticator
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.sandbox.UserInfo
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

class AliceModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), ActivityEventListener {


    /**
     * Request codes for the activities this module starts. onActivityResult matches on them, so
     * each value must stay distinct from the others and from codes used by other activities of the
     * host.
     */
    private val ALICE_ACTIVITY_REQUEST = 220
    private val ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST = 3320
    private val ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST = 4320
    private val ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST = 5320
    /**
     * Error code used for rejections when no current activity exists to launch from.
     */
    private val E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST"
    /**
     * Promise of the most recent call. Callbacks and onActivityResult read this field when they
     * complete, not the promise their call received. If a call arrives before an earlier one
     * finishes, the earlier outcome settles the newer promise and the earlier promise is never
     * settled.
     */
    private var mPromise: Promise? = null
    /**
     * Without this registration, results from the activities started below would never reach
     * onActivityResult and their promises would stay pending.
     */
    init {
        reactContext.addActivityEventListener(this)
    }

    /**
     * JavaScript reaches this module under this name, for example as NativeModules.Alice.
     */
    override fun getName(): String {
        return "Alice"
    }

    /**
     * Resolves with the authenticator's success message, or rejects with an error string converted
     * by TransformationTools.
     */
    @ReactMethod
    fun logInWithSandbox(sandboxToken: String, email: String, firstName: String = "", lastName: String = "", promise: Promise ) {
        this.mPromise = promise;

        // An address that fails the platform email pattern is rejected with "invalid email", and
        // no authenticator is created. An empty string fails the pattern.
        if(isValidEmail(email)) {
            val userInfo = UserInfo( email, firstName, lastName)
            val authenticator = SandboxAuthenticator(sandboxToken, userInfo)

            authenticator.execute { response ->
                when (response) {
                    is Response.Success -> {
                        this.mPromise!!.resolve(response.message)
                    }
                    is Response.Failure -> {
                        this.mPromise!!.reject("error", TransformationTools.stringFromSandboxError(response.error))
                    }
                }
            }

        } else {
            this.mPromise!!.reject("error", "invalid email")
        }

    }


    /**
     * Starts AliceActivity for the full onboarding flow. The promise is settled in
     * onActivityResult under ALICE_ACTIVITY_REQUEST when that activity returns.
     */
    @ReactMethod
    fun runOnboarding(
        userToken: String,
        config: ReadableMap,
        promise: Promise
    ) {
        val mActivity = currentActivity

        this.mPromise = promise

        // The promise is already stored at this point. With no activity it is rejected at once,
        // and nothing is launched.
        if (mActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }else{

            val intent = Intent(
                mActivity,
                AliceActivity::class.java
            )

            intent.putExtra("userToken", userToken)
            // The ReadableMap is copied into a HashMap because an Intent extra needs a
            // serializable value. The receiving activity reads it under "config".
            intent.putExtra("config", config.toHashMap())
            mActivity.startActivityForResult(intent, ALICE_ACTIVITY_REQUEST);

        }
    }


    @ReactMethod
    fun commandGetUserStatus(
        userToken: String,
        promise: Promise
    ) {
        // OnboardingCommands is built from the current activity, so this method needs that
        // activity to be an AppCompatActivity. The cast runs before the promise is stored.
        val commands = OnboardingCommands(this@AliceModule.currentActivity as AppCompatActivity, userToken)

        this.mPromise = promise

        // Only Success and Failure are handled. A result of any other kind leaves the promise
        // unsettled.
        commands.getUserStatus { result ->
                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }
            }
    }


    @ReactMethod
    fun commandGetDocumentsSupported(
        userToken: String,
        promise: Promise
    ) {
        val commands = OnboardingCommands(this@AliceModule.currentActivity as AppCompatActivity, userToken)

        this.mPromise = promise

        // Settled the same way as commandGetUserStatus: response content on success, converted
        // error string on failure.
        commands.getDocumentsSupported { result ->
                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }
            }
    }

    /**
     * Launches CommandAddSelfieActivity with only the token and no typeSelfieProcess extra. The
     * outcome arrives in onActivityResult under ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST.
     */
    @ReactMethod
    fun commandAddSelfie(
        userToken: String,
        promise: Promise
    ) {
        val mActivity = currentActivity

        this.mPromise = promise

        if (mActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }else{

            val intent = Intent(
                mActivity,
                CommandAddSelfieActivity::class.java
            )

            intent.putExtra("userToken", userToken)
            mActivity.startActivityForResult(intent, ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST);

        }
    }

    /**
     * Reuses CommandAddSelfieActivity but passes the AUTHENTICATE selfie process and its own
     * request code. Its result is therefore matched separately in onActivityResult, although it is
     * handled the same way.
     */
    @ReactMethod
    fun commandAuthenticate(
        userToken: String,
        promise: Promise
    ) {
        val mActivity = currentActivity

        this.mPromise = promise

        if (mActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }else{

            val intent = Intent(
                mActivity,
                CommandAddSelfieActivity::class.java
            )

            intent.putExtra("userToken", userToken)
            intent.putExtra("typeSelfieProcess", TypeSelfieProcess.AUTHENTICATE.description())
            mActivity.startActivityForResult(intent, ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST);

        }
    }

    /**
     * All document fields travel as plain strings. CommandAddDocumentActivity converts type and
     * side into library values, so an invalid value fails there, after the activity has started.
     */
    @ReactMethod
    fun commandAddDocument(
        userToken: String,
        documentId: String,
        type: String,
        side: String,
        issuingCountry: String,
        promise: Promise
    ) {

        val mActivity = currentActivity

        this.mPromise = promise

        if (mActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }else{

            val intent = Intent(
                mActivity,
                CommandAddDocumentActivity::class.java
            )

            intent.putExtra("userToken", userToken)
            intent.putExtra("documentId", documentId)
            intent.putExtra("type", type)
            intent.putExtra("side", side)
            intent.putExtra("issuingCountry", issuingCountry)

            mActivity.startActivityForResult(intent, ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST);

        }
    }

    /**
     * Creates a document directly through OnboardingCommands, with no activity round trip.
     * issuingCountry is passed on without any check here.
     */
    @ReactMethod
    fun commandCreateDocument(
        userToken: String,
        type: String,
        issuingCountry: String,
        promise: Promise
    ) {
        val commands = OnboardingCommands(this@AliceModule.currentActivity as AppCompatActivity, userToken)

        this.mPromise = promise

        // valueOf throws IllegalArgumentException unless type is an exact DocumentType constant
        // name. The command never runs in that case, and the promise is rejected.
        val documentType = try { DocumentType.valueOf(type) } catch (e: IllegalArgumentException) {
            promise.reject("error", e.message)
            return
        }
        commands.createDocument(documentType, issuingCountry) { result  ->
                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }
            }
    }

    /**
     * Required by ActivityEventListener. New intents are only logged and do not touch any pending
     * promise.
     */
    override fun onNewIntent(intent: Intent?) {
        Log.i("ONBOARDING", "onNewIntent")
    }

    /**
     * Called for every activity result the host delivers, not only this module's. Request codes
     * matching none of the four constants are ignored. Result codes other than RESULT_OK and
     * RESULT_CANCELED settle nothing.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ALICE_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned data must carry a "userStatus" extra holding a JSON
                // object string. The !! operators throw if the data or the extra is absent.
                val status = data!!.getStringExtra("userStatus")

                val jsonResponse = JSONObject()
                // The status is parsed and nested as an object, not embedded as text. For example,
                // a status of {"state":"ok"} resolves as the string {"userStatus":{"state":"ok"}}.
                // Text that is not a JSON object throws JSONException here.
                jsonResponse.put("userStatus", JSONObject(status!!))

                this.mPromise!!.resolve(jsonResponse.toString())

            } else if(resultCode == Activity.RESULT_CANCELED) {
                // Cancellation, including the user backing out of the activity, rejects with the
                // message "cancel".
                this.mPromise!!.reject("error", "cancel")
            }
        }

        if (requestCode == ALICE_COMMAND_SELFIE_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Command activities return the library's OnboardingCommandResult as a parcelable
                // under "onboardingCommandResult". For documents, this is the data
                // CommandAddDocumentActivity forwards unchanged.
                val result = data!!.getParcelableExtra<Parcelable>("onboardingCommandResult") as OnboardingCommandResult

                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }

            } else if(resultCode == Activity.RESULT_CANCELED) {
                this.mPromise!!.reject("error", "cancel")
            }
        }

        if (requestCode == ALICE_COMMAND_ADD_DOCUMENT_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Handled exactly like the selfie branch; only the request code differs.
                val result = data!!.getParcelableExtra<Parcelable>("onboardingCommandResult") as OnboardingCommandResult

                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }

            } else if(resultCode == Activity.RESULT_CANCELED) {
                this.mPromise!!.reject("error", "cancel")
            }
        }


        if (requestCode == ALICE_COMMAND_AUTHENTICATE_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Handled exactly like the selfie branch; only the request code differs.
                val result = data!!.getParcelableExtra<Parcelable>("onboardingCommandResult") as OnboardingCommandResult

                if (result is OnboardingCommandResult.Success) {
                    this.mPromise!!.resolve(result.response.content)
                } else if (result is OnboardingCommandResult.Failure) {
                    this.mPromise!!.reject("error", TransformationTools.stringFromOnboardingError(result.response))
                }

            } else if(resultCode == Activity.RESULT_CANCELED) {
                this.mPromise!!.reject("error", "cancel")
            }
        }

    }

    /**
     * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS. Surrounding spaces
     * therefore make an address invalid.
     */
    fun isValidEmail(email: String) : Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

}
