// Stand-in for the app's back end (stubs/): a small loopback HTTP server used by tests and the
// local start command. Every answer is built from settings.json (re-read on each request) or
// from what the server received. Listens on 127.0.0.1 only.
package stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import javax.imageio.ImageIO

object BackendServer {
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val kept = mutableListOf<Map<String, Any?>>()
    private var server: HttpServer? = null
    private var settings: File = File("stubs/backend/settings.json")
    private var dataDir: File = File(".")

    /** What /api/feedback kept, in order. */
    val feedbacks: List<Map<String, Any?>>
        get() = synchronized(kept) { kept.toList() }

    /** Starts (restarting if already running) and returns the bound port. */
    @Synchronized
    fun start(
        port: Int = 0,
        settingsFile: File = File(System.getProperty("user.dir"), "stubs/backend/settings.json"),
        dataDir: File = Files.createTempDirectory("backend-stub").toFile()
    ): Int {
        stop()
        settings = settingsFile
        this.dataDir = dataDir.apply { mkdirs() }
        synchronized(kept) { kept.clear() }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.getOrNull(0)?.toInt() ?: 8080
        val bound = if (args.size > 1) start(port, File(args[1])) else start(port)
        println("backend listening on http://127.0.0.1:$bound/")
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            if (path.startsWith("/api/")) {
                if (ex.requestMethod != "POST") return send(ex, 405, answer(405, "method not allowed", null))
                val body = parseObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
                val reply = when (path) {
                    "/api/feedback" -> feedback(body)
                    "/api/config" -> config(body)
                    "/api/protocol/list" -> answer(200, "ok", readSettings().getAsJsonArray("protocols") ?: JsonArray())
                    "/api/upload" -> upload(body)
                    else -> return send(ex, 404, answer(404, "not found", null))
                }
                send(ex, 200, reply)
            } else {
                val name = Regex("/protocol/([A-Za-z0-9_-]+)\\.html").matchEntire(path)?.groupValues?.get(1)
                if (ex.requestMethod != "GET" || name == null) return send(ex, 404, answer(404, "not found", null))
                val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$name</title></head>" +
                    "<body><p>$name</p></body></html>"
                send(ex, 200, html, "text/html; charset=utf-8")
            }
        } catch (e: Exception) {
            send(ex, 500, answer(500, "server error: ${e.message}", null))
        }
    }

    private fun feedback(body: JsonObject): String {
        val content = str(body, "content")
        if (content.isNullOrBlank()) return answer(400, "反馈内容不能为空", null)
        val entry = linkedMapOf<String, Any?>(
            "appSource" to str(body, "appSource"),
            "appVersion" to str(body, "appVersion"),
            "deviceId" to str(body, "deviceId"),
            "content" to content,
            "contactInformation" to str(body, "contactInformation"),
            "feedbackType" to int(body, "feedbackType")
        )
        val count = synchronized(kept) {
            kept.add(entry)
            File(dataDir, "feedbacks.jsonl").appendText(gson.toJson(entry) + "\n", Charsets.UTF_8)
            kept.size
        }
        val message = "提交成功，已收到第${count}条反馈"
        return answer(200, message, message)
    }

    private fun config(body: JsonObject): String {
        val s = readSettings()
        val key = str(body, "configKey")
        val value = s.getAsJsonObject("configs")?.get(key)
        if (key == null || value == null) return answer(404, "no such config", null)
        val text = if (value.isJsonPrimitive && value.asJsonPrimitive.isString) value.asString else gson.toJson(value)
        val status = s.get("configStatus")?.takeIf { it.isJsonPrimitive }?.asInt ?: 1
        return answer(200, "ok", mapOf("configKey" to key, "configValue" to text, "status" to status))
    }

    private fun upload(body: JsonObject): String {
        val image = str(body, "image")
        if (int(body, "type") == null || image == null) return answer(400, "bad image", null)
        val src = try {
            ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(image)))
        } catch (e: Exception) {
            null
        } ?: return answer(400, "bad image", null)
        val out = BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_ARGB)
        val bg = src.getRGB(0, 0)
        for (y in 0 until src.height) for (x in 0 until src.width) {
            val p = src.getRGB(x, y)
            val near = (0..16 step 8).all { Math.abs(((p shr it) and 0xFF) - ((bg shr it) and 0xFF)) <= 40 }
            out.setRGB(x, y, if (near) 0 else p)
        }
        val png = ByteArrayOutputStream()
        ImageIO.write(out, "png", png)
        return answer(200, "ok", Base64.getEncoder().encodeToString(png.toByteArray()))
    }

    /** Settings text with every "{port}" replaced by the bound port. */
    private fun readSettings(): JsonObject {
        val port = server?.address?.port ?: 0
        return parseObject(settings.readText(Charsets.UTF_8).replace("{port}", port.toString()))
    }

    private fun parseObject(text: String): JsonObject = try {
        JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    private fun str(o: JsonObject, key: String): String? =
        o.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun int(o: JsonObject, key: String): Int? =
        try { o.get(key)?.takeIf { it.isJsonPrimitive }?.asInt } catch (e: NumberFormatException) { null }

    private fun answer(code: Int, message: String, data: Any?): String =
        gson.toJson(linkedMapOf("code" to code, "message" to message, "data" to data))

    private fun send(ex: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
