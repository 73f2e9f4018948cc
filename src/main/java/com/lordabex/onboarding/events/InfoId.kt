/*
 * Holds optional user and client ids; toDict adds only the non-null ones, so when both are null it
 * returns an empty map.
 */
package com.lordabex.onboarding.events

class InfoId(var userId: String?, var clientId: String?) {

    fun toDict(): Map<String, String> {
        val dict = mutableMapOf<String, String>()
        if (this.userId != null) {
            dict["user_id"] = this.userId!!
        }
        if (this.clientId != null) {
            dict["client_id"] = this.clientId!!
        }
        return dict
    }
}
