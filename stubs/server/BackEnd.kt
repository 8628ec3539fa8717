// Stand-in for the app's back end (a server that can't be had here): a small HTTP server on
// 127.0.0.1 that does the real work on its own data, backend.json beside this file: accounts and
// their passwords, the workers' test tasks, the DTU results it keeps, the major/minor pairs it
// hands out per task and the confirmations it records, and the newest app version with its file.
// Every answer is {"code": 0, "data": ...}, or {"code": 1, "msg": ...} for a refusal.
// Start it on its own with the README's command; the tests start it in-process on a free port.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Account(val name: String, var pwd: String, val showName: String)

class Task(
    val id: String, val titleName: String, val checkType: Int, val dtuType: Int, val needMajorMinor: Boolean,
    val worker: String, val uid: String, val major: Int, var nextMinor: Int, val lastMinor: Int
)

class Version(var versionCode: Int, val versionName: String, val file: String)

class Data(val accounts: List<Account>, val tasks: List<Task>, val version: Version)

class Refusal(msg: String) : Exception(msg)

class BackEnd(private val dataFile: File, port: Int = 0) {

    private val gson = Gson()
    val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val tokens = ConcurrentHashMap<String, Account>()

    /** Every DTU result reported, as sent, with the worker who sent it under "worker". */
    val results = CopyOnWriteArrayList<JsonObject>()

    /** Every confirmed major/minor: mac, uid and taskId. */
    val confirmations = CopyOnWriteArrayList<JsonObject>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        answer("/login", false) { body, _, _ ->
            val account = data.accounts.find { it.name == body.str("name") && it.pwd == body.str("pwd") }
                ?: throw Refusal("用户名或密码错误")
            val token = UUID.randomUUID().toString()
            tokens[token] = account
            mapOf("token" to token, "name" to account.showName)
        }
        answer("/task/list") { _, account, _ ->
            data.tasks.filter { it.worker == account!!.name }.map {
                mapOf(
                    "id" to it.id, "titleName" to it.titleName, "checkType" to it.checkType,
                    "dtuType" to it.dtuType, "needMajorMinor" to it.needMajorMinor
                )
            }
        }
        answer("/user/password") { body, account, _ ->
            if (account!!.pwd != body.str("oldPwd")) throw Refusal("原密码错误")
            account.pwd = body.str("newPwd") ?: throw Refusal("新密码为空")
            null
        }
        answer("/dtu/result") { body, account, _ ->
            body.addProperty("worker", account!!.name)
            results.add(body)
            mapOf("result" to body.get("dtuCheckResult")?.asBoolean)
        }
        answer("/dtu/majorminor") { body, _, exchange ->
            if (exchange.requestMethod == "POST") {
                confirmations.add(body)
                null
            } else {
                val taskId = exchange.requestURI.rawQuery.orEmpty().split("&")
                    .map { it.split("=", limit = 2) }.find { it[0] == "taskId" }?.let { URLDecoder.decode(it[1], "UTF-8") }
                val task = data.tasks.find { it.id == taskId } ?: throw Refusal("任务不存在")
                val minor = synchronized(task) {
                    if (task.nextMinor > task.lastMinor) throw Refusal("major/minor已用完")
                    task.nextMinor++
                }
                mapOf(
                    "uid" to task.uid,
                    "values" to listOf("uid" to task.uid, "major" to "${task.major}", "minor" to "$minor")
                        .map { mapOf("propertyCode" to it.first, "propertyValue" to it.second) }
                )
            }
        }
        answer("/app/version", false) { _, _, exchange ->
            val host = exchange.requestHeaders.getFirst("Host")
            mapOf(
                "versionCode" to data.version.versionCode, "versionName" to data.version.versionName,
                "url" to "http://$host/app/file"
            )
        }
        server.createContext("/app/file") { exchange ->
            reply(exchange, File(dataFile.parentFile, data.version.file).readBytes(), "application/vnd.android.package-archive")
        }
    }

    fun start(): BackEnd {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun JsonObject.str(key: String): String? {
        return get(key)?.takeUnless { it.isJsonNull }?.asString
    }

    /** Serves [path]: the body as JSON, the caller's account (null without a valid token) and the exchange. */
    private fun answer(path: String, needLogin: Boolean = true, handle: (JsonObject, Account?, HttpExchange) -> Any?) {
        server.createContext(path) { exchange ->
            val answer = try {
                val body = gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()
                val account = exchange.requestHeaders.getFirst("token")?.let { tokens[it] }
                if (needLogin && account == null) throw Refusal("请重新登录")
                mapOf("code" to 0, "data" to handle(body, account, exchange))
            } catch (refusal: Refusal) {
                mapOf("code" to 1, "msg" to refusal.message)
            }
            reply(exchange, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8")
        }
    }

    private fun reply(exchange: HttpExchange, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Arguments: the port (8080) and the data file (stubs/server/backend.json). */
fun main(args: Array<String>) {
    val backEnd = BackEnd(File(args.getOrElse(1) { "stubs/server/backend.json" }), args.getOrElse(0) { "8080" }.toInt()).start()
    println("back end at ${backEnd.url}")
}
