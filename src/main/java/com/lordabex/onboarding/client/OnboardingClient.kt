/*
 * Wraps the onboarding REST API for an Android app. Each public method builds one request through
 * a Retrofit service, sends it asynchronously with enqueue, and turns the HTTP outcome into a
 * Response: Success with an OnboardingResponse, or Failure with an OnboardingError. Construction,
 * including restoring from a Parcel, builds one OkHttpClient with certificate pins for two hosts
 * and one Retrofit service over the given url, and that service is the only state the calls share
 * besides the constructor values. Every request carries userToken as a Bearer authorization
 * header. The status-mapping code is repeated inline in each public method and again in the
 * private enqueue extension, so a change to it must be made in every copy.
 */
package com.lordabex.onboarding.client

import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.Certificate
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.utils.DeviceInfo
import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Class to handle the onboarding REST API
 * @param url of the onboarding server
 * @param userToken sent as the bearer token of every request
 * @param componentName to allow customers to share an identifier of the Onboarding Component they
 * are using.
 * @param componentVersion to identify the version of the component.
 */
class OnboardingClient(
    private val url: String,
    val userToken: String,
    private val componentName: String? = "onboarding-android",
    private val componentVersion: String? = "v1.6.0"
): Parcelable {

    /**
     * Created once in init and reused by every call. It is not written to the Parcel, so a client
     * restored from one builds its own.
     */
    private val service: OnboardingService

    /**
     * Reads the four values in the same order writeToParcel writes them; reordering either side
     * would shift every field. The !! on url and userToken throws a NullPointerException if those
     * slots held null. writeToParcel never writes null there because both properties are non-null,
     * while componentName and componentVersion may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Runs as part of every constructor, including the Parcel one. Any failure here, such as a url
     * Retrofit rejects as a base URL, is thrown from the constructor itself.
     */
    init {
        // Pins one hash from Certificate to each of two host names. A connection to either host
        // whose certificate chain lacks its pinned hash fails before any response, so callers see
        // it through onFailure as ConnectionError. Hosts not listed here are not pinned.
        val client = OkHttpClient.Builder()
            .certificatePinner(CertificatePinner.Builder()
                .add("apis.onboarding.example", Certificate.pin)
                .add("pre.onboarding.example", Certificate.stagingPin)
                .build())
            .build()

        // ScalarsConverterFactory makes every response body arrive as a raw String, which is why
        // each callback parses JSON with JSONObject itself. Retrofit requires a base url that has
        // a path to end with a slash; otherwise baseUrl throws IllegalArgumentException.
        service = Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(OnboardingService::class.java)
    }

    /**
     * To add a new face to the onboarding session
     * @param videodata the video data to upload
     * @param callback the {@code Response} with the call result
     */
    fun addFace(videodata: ByteArray, callback: (Response) -> Unit) {
        // Uses the video defaults of createMultipartPart: form field "video", file name "video"
        // and media type video/mp4.
        val part = createMultipartPart(videodata)
        // The request is queued and this method returns at once. The result reaches the caller
        // only through callback, from one of the two overrides below. On Android, Retrofit runs
        // these overrides on the main thread by default.
        service.addFace(
            authorization = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion),
            faceFile = part)
            .enqueue(object: Callback<String> {
                // Called when no HTTP response was obtained, for example with no network, a
                // timeout or a pin mismatch. The Throwable is dropped and every such case becomes
                // ConnectionError, which carries no status code or message.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    callback(Response.Failure(OnboardingError.ConnectionError()))
                }

                // Called for any HTTP response, including 4xx and 5xx. The steps below try, in
                // order, a success with content, an empty success and a mapped failure, and each
                // one returns after its callback so only one result is built per response.
                override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                    // Any exception in the parsing below ends in the catch and becomes
                    // UnknownError instead of escaping into Retrofit's callback. Examples are a
                    // JSONException from a body that is not a JSON object, or a ClassCastException
                    // from an unexpected error shape.
                    try{
                        // Status code: 2XX
                        if (response.code() in 200..299 && response.body() is String) {
                            // The body must parse as a JSON object. A 2xx body of "[]" or plain
                            // text throws here and is reported as UnknownError. Re-serialising
                            // with toString hands the caller compact JSON, so spacing and key
                            // order may differ from the raw body.
                            val responseJSON = JSONObject(response.body() as String)
                            callback(Response.Success(OnboardingResponse(
                                response.code(), responseJSON.toString())
                            ))
                            // Returning here keeps the failure mapping below from also calling
                            // callback for the same response.
                            return
                        }

                        // Stays empty unless one of the body shapes below supplies text; the
                        // failure types then receive "".
                        var message = ""
                        // Other status codes or empty body
                        if(response.body() is String) {
                            val responseJSON = JSONObject(response.body() as String)
                            message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                        } else if(response.errorBody() != null) {
                            // An OkHttp response body can be read only once, so its text is copied
                            // into a local string before parsing. string() can also throw an
                            // IOException, which the catch turns into UnknownError.
                            val errorBody = response.errorBody()!!.string()
                            val responseJSON = JSONObject(errorBody)
                            // Expects an error body such as {"error":{"message":"Token expired"}},
                            // which yields the message "Token expired". A missing or JSON-null
                            // "error" key leaves the message empty. An "error" that is not an
                            // object, or a "message" that is not a string, throws a
                            // ClassCastException and ends as UnknownError.
                            message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                                (errorJSON as JSONObject).get("message") as String
                            } else ""
                        } else if(response.errorBody() == null) {
                            // Reached when there is neither a body nor an error body, for instance
                            // a 204 No Content reply, for which Retrofit gives a null body. It is
                            // reported as success with the status code and an empty string, so
                            // callers must not assume the payload is JSON.
                            callback(Response.Success(OnboardingResponse(
                                response.code(), "")
                            ))
                            return
                        }

                        // Maps the status code to an error type; Kotlin's when takes the first
                        // branch that matches. Traced: 401 or 403 gives InvalidUserToken; 402, 404
                        // to 408 and 410 to 499 give ClientError; 503 gives ServerError. A code
                        // that matches no branch, such as 302, gives UnknownError, which keeps
                        // neither the code nor the message.
                        val result: Response = when (response.code()) {
                            // Both codes share one error type, but the actual code is kept so
                            // callers can still tell 401 from 403.
                            401, 403 -> Response.Failure(
                                OnboardingError.InvalidUserToken(response.code(), message)
                            )
                            402 -> Response.Failure(
                                OnboardingError.ClientError(response.code(), message)
                            )
                            in 404..408 -> Response.Failure(
                                OnboardingError.ClientError(response.code(), message)
                            )
                            204 -> Response.Failure(
                                OnboardingError.InsufficientFaces(response.code(), message)
                            )
                            in 410..499 -> Response.Failure(
                                OnboardingError.ClientError(response.code(), message)
                            )
                            in 500..599 -> Response.Failure(
                                OnboardingError.ServerError(response.code(), message)
                            )
                            else -> {
                                // The status code and any parsed message are not passed on from
                                // here.
                                Response.Failure(
                                    OnboardingError.UnknownError()
                                )
                            }
                        }
                        // The branches above only build the value; this single call delivers it.
                        callback(result)
                    } catch(e: Exception) {
                        // Catches everything thrown inside the try, including JSON, cast and
                        // stream-reading failures. The exception itself is neither logged nor
                        // passed on; the caller sees only UnknownError.
                        callback(Response.Failure(OnboardingError.UnknownError()))
                    }
                }
            })
    }

    /**
     * To add a new document to the onboarding session
     * @param imageData the image of the document captured
     * @param documentSide the side of the document captured
     * @param documentId the unique identifier of the document in the onboarding session
     * @param manual states if this is a manual document
     * @param fields the document fields list in a json string
     * @param callback the {@code Response} with the call result
     */
    fun addDocument (
        imageData: ByteArray,
        documentSide: DocumentSide,
        documentId: String,
        manual: Boolean = false,
        fields: String = "",
        callback: (Response) -> Unit
    ) {
        // Sends the image as form field "image" with file name "image" and media type image/jpeg,
        // overriding the video defaults.
        val imagePart = createMultipartPart(imageData, "image/jpeg", "image", "image")
        // The side travels as the text returned by its description(). manual and fields are passed
        // through as given, so with the defaults the request carries false and an empty fields
        // string.
        service.addDocument(
            authorization = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion),
            documentImage = imagePart,
            documentSide = documentSide.description(),
            documentId = documentId,
            documentManual = manual,
            documentFields = fields
        ).enqueue(object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            // Applies the same three-stage mapping as addFace. A 2xx reply whose body is a JSON
            // object is the only case that yields Success with content.
            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /**
     * To clear a document side in the onboarding session
     * @param documentSide the side of the document captured
     * @param documentId the unique identifier of the document in the onboarding session
     * @param callback the {@code Response} with the call result
     */
    fun clearDocument (
        documentId: String,
        documentSide: DocumentSide,
        callback: (Response) -> Unit
    ) {
        // Unlike the other calls, this one sends no user agent, only the Bearer authorization, the
        // document id and the side's description(). The arguments are passed by name, so the order
        // of the service's parameters does not matter here.
        service.clearDocument(
            authorization = "Bearer $userToken",
            documentId = documentId,
            documentSide = documentSide.description()
        ).enqueue(object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            // Uses the same mapping as addFace. A successful clear that returns no body therefore
            // arrives as Success with an empty string rather than as parsed JSON.
            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /**
     * To get the status of the onboarding session already created
     * @param callback the {@code Response} with the call result
     */
    fun getStatus (
        callback: (Response) -> Unit
     ) {
        // Sends only the two headers and no body. The status comes back as JSON text inside
        // OnboardingResponse and is left to the caller to parse.
        service.getStatus(
            authorization = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion)
        ).enqueue(object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    // Same table as in addFace. For example, a 500 reply with the error body
                    // {"error":null} yields ServerError(500, ""), because isNull treats a JSON
                    // null like a missing key.
                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /**
     * To create a new document in the onboarding session
     * @param callback the {@code Response} with the call result
     */
    fun createDocument(
        documentConfig: DocumentConfig,
        callback: (Response) -> Unit
    ) {
        // When the config's issuingCountry is the literal "SELECT", the value of
        // selectedIssuingCountry is sent instead; any other value is sent unchanged. For example,
        // issuingCountry "SELECT" with selectedIssuingCountry "ESP" sends "ESP".
        val documentIssuingCountry = if (documentConfig.issuingCountry == "SELECT") documentConfig.selectedIssuingCountry else documentConfig.issuingCountry
        // The document type is sent as the text of its description(), and the chosen country goes
        // in the documentIssuingCountries field.
        service.createDocument(
            authorization = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion),
            documentType = documentConfig.type.description(),
            documentIssuingCountries = documentIssuingCountry
        ).enqueue(object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        // A createDocument reply without content is reported as success with an
                        // empty message, so a caller expecting JSON from this call must handle
                        // that empty string.
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /**
     * To get the supported documents by the service
     * @param callback the {@code Response} with the call result
     */
    fun supportedDocuments(callback: (Response) -> Unit) {
        // The authorization is passed by position as the first argument and the user agent by
        // name, so the first parameter of the service method must remain the authorization header.
        service.documentsSupported("Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion)
        ).enqueue(object: Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        // The supported-documents data reaches the caller only as the
                        // re-serialised JSON object. A reply whose top level is a JSON array would
                        // fail JSONObject parsing and be reported as UnknownError.
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /**
     * To make an authentication against the onboarding session
     * @param videodata the video data to upload
     * @param callback the {@code Response} with the call result
     */
    fun authenticate (
        videodata: ByteArray,
        callback: (Response) -> Unit
    ) {
        // Builds the same video part as addFace; only the service method and its parameter name
        // differ.
        val part = createMultipartPart(videodata)
        service.authenticate(
            authorization = "Bearer $userToken",
            userAgent = DeviceInfo.getUserAgent(componentName, componentVersion),
            authenticatePart01 = part
        ).enqueue(object: Callback<String> {
            // A large video upload that times out or fails its pin check also lands here and
            // becomes ConnectionError.
            override fun onFailure(call: Call<String>, t: Throwable) {
                callback(Response.Failure(OnboardingError.ConnectionError()))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        callback(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        callback(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    val result: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }

                    // Delivers the mapped failure; the Success cases have already returned above.
                    callback(result)
                } catch(e: Exception) {
                    callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }

    /// Auxiliar private functions
    /**
     * Creates a multipart data to send as a file in the request
     * @param data to process
     * @param type of data
     * @param name and @param filename of the data being constructed
     */
    private fun createMultipartPart(
        data: ByteArray,
        type: String = "video/mp4",
        name: String = "video",
        filename: String = "video"): MultipartBody.Part {
        // Builds a form-data part whose Content-Disposition carries name and filename and whose
        // body is the given bytes with the given media type. In OkHttp 3, MediaType.parse returns
        // null for a malformed type string, which leaves the part without a Content-Type.
        return MultipartBody.Part.createFormData(
            name,
            filename,
            RequestBody.create(MediaType.parse(type), data)
        )
    }

    /**
     * Response being a sealed class helps to deal with the request result.
     */
    sealed class Response {
        /**
         * @param message of the response
         */
        data class Success(val message: OnboardingResponse): Response()

        /**
         * @param error in the response
         */
        data class Failure(val error: OnboardingError): Response()
    }

    /// Implementation of Parcelable
    override fun describeContents(): Int { return 0 }
    /**
     * Writes the four constructor values in the order the Parcel constructor reads them back. The
     * service and its pinned client are not written; init rebuilds them on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(userToken)
        parcel.writeString(componentName)
        parcel.writeString(componentVersion)
    }

    /**
     * Android looks up a static field named CREATOR on Parcelable classes, and naming the
     * companion object CREATOR produces that field.
     */
    companion object CREATOR : Parcelable.Creator<OnboardingClient> {
        /**
         * Delegates to the secondary constructor, which also runs init and so builds a new
         * OkHttpClient and service.
         */
        override fun createFromParcel(parcel: Parcel): OnboardingClient {
            return OnboardingClient(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for Android to populate.
         */
        override fun newArray(size: Int): Array<OnboardingClient?> {
            return arrayOfNulls(size)
        }
    }

    /// Private extension functions
    /**
     * To execute any Retrofit call and provide the response
     * @param result to process the API response
     */
    private inline fun <reified T> Call<T>.enqueue(crossinline result: (OnboardingClient.Response) -> Unit) {
        // Lets callers pass a plain lambda taking Response instead of a Callback. Inside, enqueue
        // with an object argument resolves to Call's own member method rather than to this
        // extension, because Kotlin prefers members, so the call does not recurse.
        enqueue(object: Callback<T> {
            // Same rule as the inline callbacks: any call failure becomes ConnectionError, and the
            // Throwable is discarded.
            override fun onFailure(call: Call<T>, t: Throwable) {
                result(Response.Failure(OnboardingError.ConnectionError()))
            }

            /**
             * Gets the response and processes it
             * @param response to access the result as Success or Failure
             */
            override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
                try{
                    // Status code: 2XX
                    if (response.code() in 200..299 && response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        result(Response.Success(OnboardingResponse(
                            response.code(), responseJSON.toString())
                        ))
                        return
                    }

                    var message = ""
                    // Other status codes or empty body
                    if(response.body() is String) {
                        val responseJSON = JSONObject(response.body() as String)
                        message = if(!responseJSON.isNull("message")) responseJSON.getString("user_token") else ""
                    } else if(response.errorBody() != null) {
                        // The error body is read once into a string here, as in the public
                        // methods, because its stream cannot be read again.
                        val errorBody = response.errorBody()!!.string()
                        val responseJSON = JSONObject(errorBody)
                        message = if(!responseJSON.isNull("error")) responseJSON.get("error").let { errorJSON ->
                            (errorJSON as JSONObject).get("message") as String
                        } else ""
                    } else if(response.errorBody() == null) {
                        result(Response.Success(OnboardingResponse(
                            response.code(), "")
                        ))
                        return
                    }

                    // Same status table as in the public methods. It is held in onboardingResult
                    // because result is the name of the lambda parameter in this function.
                    val onboardingResult: Response = when (response.code()) {
                        401, 403 -> Response.Failure(
                            OnboardingError.InvalidUserToken(response.code(), message)
                        )
                        402 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 404..408 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        204 -> Response.Failure(
                            OnboardingError.InsufficientFaces(response.code(), message)
                        )
                        in 410..499 -> Response.Failure(
                            OnboardingError.ClientError(response.code(), message)
                        )
                        in 500..599 -> Response.Failure(
                            OnboardingError.ServerError(response.code(), message)
                        )
                        else -> {
                            Response.Failure(
                                OnboardingError.UnknownError()
                            )
                        }
                    }

                    result(onboardingResult)
                } catch(e: Exception) {
                    // Any exception in onResponse, including a JSON or cast failure, reaches the
                    // lambda as UnknownError.
                    result(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        })
    }
}
