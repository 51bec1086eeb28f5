// Stand-in for OpenAI's Assistants v2 API, whose servers can't be reached here: an HTTP server on this
// machine's loopback that keeps threads, messages and runs in memory. No model runs: when a run
// completes, the assistant's reply is computed from the thread's last user message (its text and image
// URL) by the function given at start, by default JSON {"analysis": …} that quotes both. A run reads
// queued, then in_progress, then completed on later GETs, or failed when it names another assistant.
package standin.openai

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress

class AssistantsServer(
    private val apiKey: String,
    private val assistantId: String,
    private val reply: (text: String, imageUrl: String?) -> String = { text, imageUrl ->
        json("analysis" to "Stand-in assistant, no model. Prompt: $text Image: $imageUrl").toString()
    },
) : AutoCloseable {
    private class Run(val id: String, var status: String, val laterStatuses: ArrayDeque<String>)

    private class Thread {
        val messages = mutableListOf<JsonObject>()
        val runs = mutableMapOf<String, Run>()
    }

    private val threads = mutableMapOf<String, Thread>()
    private var lastId = 0
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to give OpenAIConfig. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1"

    init {
        server.createContext("/v1/") { exchange -> exchange.use { respond(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            answer(exchange)
        } catch (e: Exception) {
            error(400, "Bad request: ${e.message}")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange): Pair<Int, JsonObject> {
        val headers = exchange.requestHeaders
        if (headers.getFirst("Authorization") != "Bearer $apiKey") return error(401, "Incorrect API key provided")
        if (headers.getFirst("OpenAI-Beta") != "assistants=v2") return error(400, "OpenAI-Beta must be assistants=v2")
        val path = exchange.requestURI.path.removePrefix("/v1/").split("/")
        val post = exchange.requestMethod == "POST"
        val body = if (post) Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject else null
        if (path == listOf("threads") && post) {
            val id = newId("thread")
            threads[id] = Thread()
            return 200 to json("id" to id, "object" to "thread", "created_at" to System.currentTimeMillis() / 1000)
        }
        val thread = threads[path.getOrNull(1)] ?: return error(404, "No thread found")
        return when {
            path.size == 3 && path[2] == "messages" && post -> {
                // Only the array form of content is read; a plain string, which the real API also
                // takes, makes jsonArray throw, so the request gets a 400.
                val content = body!!.getValue("content").jsonArray.map { part ->
                    val type = part.jsonObject.getValue("type").jsonPrimitive.content
                    if (type == "text") textPart(part.jsonObject.getValue("text").jsonPrimitive.content) else part
                }
                200 to message("user", content).also { thread.messages += it }
            }
            // Lists every message newest first in one page, without the first_id, last_id and
            // has_more fields of the real list.
            path.size == 3 && path[2] == "messages" -> 200 to json("object" to "list", "data" to thread.messages.reversed())
            path.size == 3 && path[2] == "runs" && post -> {
                val ending = if (body!!["assistant_id"]?.jsonPrimitive?.content == assistantId) "completed" else "failed"
                val run = Run(newId("run"), "queued", ArrayDeque(listOf("in_progress", ending)))
                thread.runs[run.id] = run
                200 to runJson(run)
            }
            path.size == 4 && path[2] == "runs" && !post -> {
                val run = thread.runs[path[3]] ?: return error(404, "No run found")
                // Each GET moves the run one status on, so it completes on its second poll however
                // quickly that comes, whereas the real service takes as long as the model does.
                run.laterStatuses.removeFirstOrNull()?.let { next ->
                    run.status = next
                    if (next == "completed") {
                        thread.messages += message("assistant", listOf(textPart(replyTo(thread.messages.last()))))
                    }
                }
                200 to runJson(run)
            }
            else -> error(404, "Unknown endpoint")
        }
    }

    private fun replyTo(userMessage: JsonObject): String {
        val parts = userMessage.getValue("content").jsonArray.map { it.jsonObject }
        val text = parts.firstOrNull { it["type"]?.jsonPrimitive?.content == "text" }
            ?.getValue("text")?.jsonObject?.getValue("value")?.jsonPrimitive?.content.orEmpty()
        val imageUrl = parts.firstOrNull { it["type"]?.jsonPrimitive?.content == "image_url" }
            ?.getValue("image_url")?.jsonObject?.get("url")?.jsonPrimitive?.content
        return reply(text, imageUrl)
    }

    private fun newId(prefix: String) = "${prefix}_${++lastId}"

    // Returns only id, object and status, while a real run object also carries fields such as
    // assistant_id and thread_id.
    private fun runJson(run: Run) = json("id" to run.id, "object" to "thread.run", "status" to run.status)

    private fun message(role: String, content: List<JsonElement>) =
        json("id" to newId("msg"), "object" to "thread.message", "role" to role, "content" to content)

    private fun textPart(value: String) = json("type" to "text", "text" to json("value" to value, "annotations" to emptyList<JsonElement>()))

    private fun error(status: Int, message: String) = status to json("error" to json("message" to message))
}

private fun json(vararg fields: Pair<String, Any>): JsonObject = JsonObject(fields.associate { (key, value) ->
    key to when (value) {
        is JsonElement -> value
        is List<*> -> JsonArray(value.map { it as JsonElement })
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
})
