/*
 * Sends events to the onboarding API over HTTP and can also be carried in a Parcel. publish builds
 * a POST from the event's JSON and hands it to one OkHttpClient, which all instances share. The
 * token and the url are the only state, and they are written to and read from the Parcel in that
 * order.
 */
package com.lordabex.onboarding.events

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Posts each event's JSON to url with the user token as bearer token. Calls run in the
 * background, and a failure is only logged.
 */
class OkHttpPublisher(private val userToken: String, private val url: String) : IEventPublisher {

    /**
     * Reads the fields in the order writeToParcel wrote them; a null string throws here.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun publish(event: Event) {
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $userToken")
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), event.toJson()))
            .build()
        // enqueue returns at once, and the callbacks run later on OkHttp's threads.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "Event not published: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) Log.w(TAG, "Event not published: ${response.code()}")
                // The response is closed on every reply, successful or not, so its connection is
                // released.
                response.close()
            }
        })
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userToken)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<OkHttpPublisher> {
        private const val TAG = "OkHttpPublisher"
        private val client = OkHttpClient()

        override fun createFromParcel(parcel: Parcel): OkHttpPublisher {
            return OkHttpPublisher(parcel)
        }

        override fun newArray(size: Int): Array<OkHttpPublisher?> {
            return arrayOfNulls(size)
        }
    }
}
