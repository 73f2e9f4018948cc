/*
 * Stand-in for the two REST servers the library talks to, the onboarding API and its sandbox API,
 * which cannot be had here. One local HTTP server serves both, under /onboarding/ and
 * /onboarding/sandbox/, keeps users, documents, selfies and events in memory and answers from what
 * it receives. Point AliceUrl.onboarding at url and AliceUrl.sandbox at url + "sandbox/".
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class StandInServer(port: Int = 0, private val sandboxToken: String = "sandbox-token") {

    private class Document(val type: String, val issuingCountry: String) {
        val images = mapOf("front" to mutableListOf<ByteArray>(), "back" to mutableListOf())
        val uploaded = mutableSetOf<String>()
    }

    private class User(val email: String, val firstName: String, val lastName: String) {
        val id = UUID.randomUUID().toString()
        val token = UUID.randomUUID().toString()
        var selfie: ByteArray? = null
        val documents = LinkedHashMap<String, Document>()
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val users = LinkedHashMap<String, User>()
    private val supported = javaClass.getResourceAsStream("documents_supported.json")!!.readBytes().decodeToString()

    /** The JSON bodies posted to user/event, in order, by user token. */
    val events: MutableMap<String, MutableList<String>> = mutableMapOf()

    /** Base URL of the onboarding API; the sandbox API is under url + "sandbox/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/onboarding/"

    init {
        server.createContext("/onboarding/") { exchange ->
            val (code, body) = try {
                handle(exchange)
            } catch (e: Exception) {
                500 to error(e.toString())
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange): Pair<Int, JsonElement> {
        val path = exchange.requestURI.rawPath.removePrefix("/onboarding/").split("/").map { URLDecoder.decode(it, "UTF-8") }
        val route = exchange.requestMethod + " " + path.joinToString("/")
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val body = exchange.requestBody.readBytes()
        val parts = parts(exchange.requestHeaders.getFirst("Content-Type"), body)
        fun part(name: String) = parts[name]?.decodeToString()

        if (path[0] == "sandbox") {
            if (auth != "Bearer $sandboxToken") return 401 to error("Invalid sandbox token")
            val email = path.getOrNull(3) ?: path.getOrNull(2)
            val user = users[email]
            return when {
                route == "POST sandbox/user" -> {
                    val newEmail = part("email")
                    when {
                        newEmail.isNullOrBlank() -> 400 to error("Missing email")
                        users.containsKey(newEmail) -> 409 to error("User already exists")
                        else -> {
                            users[newEmail] = User(newEmail, part("first_name") ?: "", part("last_name") ?: "")
                            200 to message("User created")
                        }
                    }
                }
                user == null -> 404 to error("User not found")
                route == "GET sandbox/user/token/$email" -> 200 to buildJsonObject { put("user_token", user.token) }
                route == "GET sandbox/user/$email" -> 200 to buildJsonObject {
                    putJsonObject("message") {
                        put("user_id", user.id)
                        put("email", user.email)
                        put("first_name", user.firstName)
                        put("last_name", user.lastName)
                    }
                }
                route == "DELETE sandbox/user/$email" -> {
                    users.remove(email)
                    200 to message("User deleted")
                }
                else -> 404 to error("Not found")
            }
        }

        val user = users.values.firstOrNull { auth == "Bearer ${it.token}" } ?: return 401 to error("Invalid user token")
        val document = user.documents[part("document_id")]
        val side = part("side") ?: ""
        return when (route) {
            "GET user/status" -> 200 to status(user)
            "GET documents/supported" -> 200 to Json.parseToJsonElement(supported)
            "POST user/document" -> {
                val id = UUID.randomUUID().toString()
                user.documents[id] = Document(part("type") ?: "", part("issuing_country") ?: "")
                200 to buildJsonObject { put("document_id", id) }
            }
            "PUT user/document" -> {
                val image = parts["image"] ?: ByteArray(0)
                when {
                    document == null || side !in document.images -> 404 to error("Document not found")
                    ImageIO.read(ByteArrayInputStream(image)) == null -> 212 to message("The image could not be read")
                    else -> {
                        val images = document.images.getValue(side)
                        images.add(image)
                        // A side is accepted after two good images, or one taken by hand.
                        if (part("manual") == "true" || images.size >= 2) {
                            document.uploaded.add(side)
                            200 to message("Side uploaded")
                        } else {
                            206 to message("More images needed")
                        }
                    }
                }
            }
            "POST user/document/clear" -> {
                if (document == null || side !in document.images) return 404 to error("Document not found")
                document.images.getValue(side).clear()
                document.uploaded.remove(side)
                200 to message("Side cleared")
            }
            "POST user/selfie" -> {
                val video = parts["video"]
                if (video == null || video.isEmpty()) return 422 to error("Empty video")
                user.selfie = video
                200 to message("Selfie added")
            }
            "POST user/authenticate" -> {
                if (user.selfie == null || parts["video"]?.isNotEmpty() != true) return 422 to error("Authentication failed")
                200 to message("Authenticated")
            }
            "POST user/event" -> {
                events.getOrPut(user.token) { mutableListOf() }.add(body.decodeToString())
                println("[stand-in] event ${body.decodeToString()}")
                200 to message("Event stored")
            }
            else -> 404 to error("Not found")
        }
    }

    private fun status(user: User) = buildJsonObject {
        putJsonObject("user") {
            put("user_id", user.id)
            put("uploaded_face", user.selfie != null)
            if (user.documents.isEmpty()) put("documents", JsonNull) else putJsonObject("documents") {
                for ((id, document) in user.documents) putJsonObject(id) {
                    put("type", document.type)
                    put("issuing_country", document.issuingCountry)
                    putJsonObject("sides") {
                        put("uploaded_front", "front" in document.uploaded)
                        put("uploaded_back", "back" in document.uploaded)
                    }
                }
            }
        }
    }

    private fun message(text: String): JsonObject = buildJsonObject { put("message", text) }

    private fun error(text: String): JsonObject = buildJsonObject { putJsonObject("error") { put("message", text) } }

    /** The named parts of a multipart/form-data body. */
    private fun parts(contentType: String?, body: ByteArray): Map<String, ByteArray> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyMap()
        // ISO-8859-1 maps each byte to one char, so binary parts come back unchanged.
        return String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val headersEnd = part.indexOf("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, maxOf(headersEnd, 0)))?.groupValues?.get(1)
            if (headersEnd < 0 || name == null) null
            else name to part.substring(headersEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }
}

/** Runs the stand-in until it is stopped. Arguments: port (8080) and sandbox token ("sandbox-token"). */
fun main(args: Array<String>) {
    val server = StandInServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1) ?: "sandbox-token").start()
    println("Stand-in onboarding API at ${server.url}, sandbox API at ${server.url}sandbox/")
}
