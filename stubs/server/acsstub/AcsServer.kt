/*
 * Keeps accounts, files and tokens in maps that are seeded at construction, and answers every
 * request through handle, which routes by path. ACS calls need a bearer token that oauth/token
 * hands out. file/add then makes an unconfirmed node, which file/list does not show until
 * file/confirm, and for serviceDrive 2 it also opens an upload session. The bytes arrive either by
 * a Drive upload, after a token from the token endpoint, or by PUTs to that session. The maps,
 * setPlan and stop are public to callers in the same process.
 */
package acsstub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater

/**
 * Stand-in for the outside servers the app talks to, on loopback: the ACS service (accounts, app
 * config, upload info, storage, payment info, folders and files in memory, sharing, blank files,
 * confirm, subscription token), Google's token endpoint and Drive multipart upload, and a
 * OneDrive-style upload session (PUT with Content-Range). It starts from the seed file
 * stubs/server/acs-seed.json. Sign-in and billing are plain stand-ins: sign-in checks the account
 * table; payment info answers an unpaid, expired plan unless a test's own call sets another.
 */
class AcsServer(seedFile: File = File("stubs/server/acs-seed.json")) {

    class Account(
        val name: String, val password: String, val amid: String, var serviceDrive: Int,
        var quota: Long, val rootId: String, val driveRefreshToken: String
    ) {
        // billing stand-in: unpaid plan, expired a day ago
        var paymentType = 2
        var majorPaymentType = 2
        var paymentClass = 1
        var expireTimestamp = System.currentTimeMillis() / 1000 - 86400
    }

    class Node(
        val id: String, var name: String, val mimeType: String, val isFolder: Boolean,
        val parentId: String?, val owner: Account, val created: String
    ) {
        var updated = created
        var bytes = ByteArray(0)
        var size = 0L
        var confirmed = true
        var shareStatus = 0
        var shareCode: String? = null
    }

    private class Session(val node: Node, val total: Long) {
        val data = ByteArray(total.toInt())
        var received = 0L
    }

    private val gson = Gson()
    private val seed = JsonParser().parse(seedFile.readText()).asJsonObject
    val appConfig: JsonObject = seed.getAsJsonObject("appConfig")
    var pageSize = seed.get("pageSize").asInt
    var maxFileSize = seed.get("maxFileSize").asLong
    val accounts = LinkedHashMap<String, Account>()
    val nodes = LinkedHashMap<String, Node>()
    private val tokens = HashMap<String, Account>()
    private val refreshTokens = HashMap<String, Account>()
    private val googleTokens = HashMap<String, Account>()
    private val sessions = HashMap<String, Session>()
    private val ids = AtomicInteger(1)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** Formal server address; the test server is the same stand-in under another loopback name. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"
    val betaUrl: String get() = "http://localhost:${server.address.port}/"

    init {
        for (a in seed.getAsJsonArray("accounts")) {
            val o = a.asJsonObject
            val account = Account(
                o.get("account").asString, o.get("password").asString, o.get("amid").asString,
                o.get("serviceDrive").asInt, o.get("quota").asLong, newId("root"), "drive-" + UUID.randomUUID()
            )
            accounts[account.name] = account
            nodes[account.rootId] = Node(account.rootId, account.amid, "application/folder", true, null, account, "2024-01-01 00:00:00")
            seedTree(o.getAsJsonArray("tree"), account.rootId, account)
        }
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, JsonObject().apply { addProperty("result", false); addProperty("error", e.toString()) })
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** A test's own call: give the account another plan (payment type, expiry in seconds). */
    fun setPlan(account: String, paymentType: Int, expireTimestamp: Long, majorPaymentType: Int = paymentType, paymentClass: Int = 1) {
        accounts.getValue(account).apply {
            this.paymentType = paymentType
            this.expireTimestamp = expireTimestamp
            this.majorPaymentType = majorPaymentType
            this.paymentClass = paymentClass
        }
    }

    /** The stored file or folder of that name (tests look files up by name). */
    fun node(name: String): Node? = nodes.values.firstOrNull { it.name == name }

    fun children(parentId: String): List<Node> = nodes.values.filter { it.parentId == parentId && it.confirmed }

    fun usedBytes(account: Account): Long = nodes.values.filter { it.owner == account && !it.isFolder }.sumOf { it.size }

    private fun newId(prefix: String) = "$prefix-${ids.getAndIncrement()}"

    private fun seedTree(items: JsonArray, parentId: String, account: Account) {
        for (item in items) {
            val o = item.asJsonObject
            val folder = o.has("children")
            val node = Node(newId(if (folder) "folder" else "file"), o.get("name").asString,
                if (folder) "application/folder" else o.get("mimeType").asString, folder, parentId, account, o.get("created").asString)
            nodes[node.id] = node
            if (folder) seedTree(o.getAsJsonArray("children"), node.id, account)
            else store(node, if (o.has("png")) png(o.get("png").asString) else o.get("text").asString.toByteArray())
            node.updated = node.created
        }
    }

    private fun store(node: Node, bytes: ByteArray) {
        node.bytes = bytes
        node.size = bytes.size.toLong()
        node.updated = stamp.format(Date())
    }

    // ------------------------------------------------------------------ HTTP
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val body = ex.requestBody.readBytes()
        when {
            path == "oauth/token" -> signIn(ex, json(body))
            path == "app/config" -> reply(ex, 200, JsonObject().apply { addProperty("result", true); add("androidApp", appConfig) })
            path == "token" -> googleToken(ex, form(String(body)))
            path.startsWith("upload/drive/v3/files/") -> driveUpload(ex, path.substringAfterLast('/'), body)
            path.startsWith("upload/session/") -> sessionPut(ex, path.substringAfterLast('/'), body)
            path.startsWith("files/") -> serveBytes(ex, path.split('/')[1])
            else -> {
                val account = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
                    ?: return reply(ex, 401, JsonObject().apply { addProperty("result", false) })
                acs(ex, path, account, if (body.isEmpty()) JsonObject() else json(body))
            }
        }
    }

    private fun acs(ex: HttpExchange, path: String, account: Account, req: JsonObject) {
        val res = JsonObject()
        res.addProperty("result", true)
        when (path) {
            "upload/info" -> res.add("content", JsonObject().apply {
                addProperty("amid", account.amid)
                addProperty("folderId", account.rootId)
                addProperty("refreshToken", account.driveRefreshToken)
                addProperty("serviceDrive", account.serviceDrive)
                addProperty("accessToken", "")
            })
            "storage" -> {
                val used = usedBytes(account)
                res.addProperty("totalSizeOriginal", account.quota)
                res.addProperty("totalSize", account.quota / GB.toDouble())
                res.addProperty("totalUnit", "GB")
                res.addProperty("useSizeOriginal", used)
                res.addProperty("useSize", Math.round(used * 100.0 / MB) / 100.0)
                res.addProperty("useUnit", "MB")
            }
            "payment/info" -> res.add("content", payment(account))
            "subscription/token" -> res.addProperty("transferToken", "transfer-" + UUID.randomUUID())
            "file/list" -> {
                val parent = req.getAsJsonObject("where").get("parentFolderId").asString
                val all = children(parent)
                val from = if (req.has("pageToken")) req.get("pageToken").asString.toInt() else 0
                val page = JsonArray()
                all.drop(from).take(pageSize).forEach { page.add(fileJson(it)) }
                res.add("content", page)
                if (from + pageSize < all.size) res.addProperty("nextPageToken", (from + pageSize).toString())
            }
            "folder/create" -> {
                val parent = nodes[req.get("parentFolderId").asString]
                if (parent == null || !parent.isFolder) res.addProperty("result", false) else {
                    val folder = Node(newId("folder"), req.get("folderName").asString, "application/folder", true, parent.id, account, stamp.format(Date()))
                    nodes[folder.id] = folder
                    res.addProperty("folderId", folder.id)
                }
            }
            "file/rename" -> {
                val node = nodes[req.get("fileId").asString]
                if (node == null || node.owner != account) res.addProperty("result", false) else {
                    node.name = req.get("fileName").asString
                    node.updated = stamp.format(Date())
                }
            }
            "file/delete" -> {
                val idList = req.get("fileId").let { if (it.isJsonArray) it.asJsonArray.map { e -> e.asString } else listOf(it.asString) }
                if (idList.isEmpty() || idList.any { nodes[it]?.owner != account }) res.addProperty("result", false)
                else idList.forEach { delete(it) }
            }
            "file/share" -> {
                val node = nodes[req.get("fileId").asString]
                if (node == null || node.owner != account) res.addProperty("result", false)
                else if (req.get("shareStatus").asInt == 1) {
                    node.shareStatus = 1
                    if (node.shareCode == null) node.shareCode = UUID.randomUUID().toString().replace("-", "")
                    res.addProperty("fileToken", node.shareCode)
                } else {
                    node.shareStatus = 0
                    node.shareCode = null
                }
            }
            "file/add" -> addFile(res, account, req)
            "file/confirm" -> {
                val node = nodes[req.get("fileId").asString]
                if (node == null || node.owner != account) res.addProperty("result", false) else node.confirmed = true
            }
            else -> return reply(ex, 404, JsonObject().apply { addProperty("result", false) })
        }
        reply(ex, 200, res)
    }

    private fun signIn(ex: HttpExchange, req: JsonObject) {
        val account = when (req.get("grant_type")?.asString) {
            "password" -> accounts[req.get("username").asString.substringBefore("##")]
                ?.takeIf { it.password == req.get("password").asString }
            "refresh_token" -> refreshTokens[req.get("refresh_token").asString]
            else -> null
        } ?: return reply(ex, 401, JsonObject().apply { addProperty("result", false) })
        val access = "acs-" + UUID.randomUUID()
        val refresh = "acs-refresh-" + UUID.randomUUID()
        tokens[access] = account
        refreshTokens[refresh] = account
        reply(ex, 200, JsonObject().apply { addProperty("access_token", access); addProperty("refresh_token", refresh) })
    }

    private fun payment(account: Account) = JsonObject().apply {
        val used = usedBytes(account)
        addProperty("amid", account.amid)
        addProperty("majorPaymentType", account.majorPaymentType)
        addProperty("paymentType", account.paymentType)
        addProperty("paymentClass", account.paymentClass)
        addProperty("expireDate", stamp.format(Date(account.expireTimestamp * 1000)))
        addProperty("expireTimestamp", account.expireTimestamp)
        addProperty("storageExpireDate", stamp.format(Date(account.expireTimestamp * 1000)))
        addProperty("storageExpireTimestamp", account.expireTimestamp)
        addProperty("totalSizeOriginal", account.quota)
        addProperty("totalSize", account.quota / GB)
        addProperty("totalUnit", "GB")
        addProperty("billMoney", 0.0)
        addProperty("billContent", "")
        addProperty("extraDay", 0)
        addProperty("extraSizeOriginal", 0)
        addProperty("extraSize", 0)
        addProperty("extraUnit", "GB")
        for (suffix in listOf("", "BySelf")) {
            addProperty("useSizeOriginal$suffix", used)
            addProperty("useSize$suffix", Math.round(used * 100.0 / MB) / 100.0)
            addProperty("useUnit$suffix", "MB")
        }
        addProperty("useSizeOriginalByOther", 0)
        addProperty("useSizeByOther", 0.0)
        addProperty("useUnitByOther", "MB")
    }

    private fun fileJson(node: Node) = JsonObject().apply {
        val link = "${url}files/${node.id}"
        addProperty("id", node.id)
        addProperty("name", node.name)
        addProperty("mimeType", node.mimeType)
        addProperty("isFolder", node.isFolder)
        if (!node.isFolder) {
            addProperty("size", node.size)
            addProperty("webContentLink", link)
            addProperty("downloadLink", link)
            if (node.mimeType.startsWith("image/")) {
                addProperty("thumbnailLink", link)
                addProperty("thumbnailRaw", link)
            }
        }
        addProperty("created_at", node.created)
        addProperty("updated_at", node.updated)
        addProperty("fileShareStatus", node.shareStatus)
        addProperty("fileShareCode", node.shareCode)
    }

    private fun delete(id: String) {
        nodes.values.filter { it.parentId == id }.forEach { delete(it.id) }
        nodes.remove(id)
    }

    private fun addFile(res: JsonObject, account: Account, req: JsonObject) {
        val size = req.get("size").asString.toLongOrNull() ?: 0L
        val parent = nodes[req.get("parentFolderId").asString]
        when {
            parent == null || !parent.isFolder -> res.addProperty("errorCode", "13001")
            size > maxFileSize -> res.addProperty("errorCode", "13009")
            usedBytes(account) + size > account.quota -> res.addProperty("errorCode", "13008")
            else -> {
                val node = Node(newId("file"), req.get("fileName").asString, req.get("mimeType").asString, false, parent.id, account, stamp.format(Date()))
                node.confirmed = false
                nodes[node.id] = node
                res.addProperty("fileId", node.id)
                if (account.serviceDrive == 2) {
                    val session = "s-" + UUID.randomUUID()
                    sessions[session] = Session(node, size)
                    res.addProperty("uploadUrl", "${url}upload/session/$session")
                }
                return
            }
        }
        res.addProperty("result", false)
    }

    private fun googleToken(ex: HttpExchange, form: Map<String, String>) {
        // Only grant_type and the refresh token are checked, and the reply has no expires_in.
        // Google's token endpoint also requires the client credentials and returns an expiry.
        val account = accounts.values.firstOrNull { it.driveRefreshToken == form["refresh_token"] }
        if (form["grant_type"] != "refresh_token" || account == null) return reply(ex, 400, JsonObject().apply { addProperty("error", "invalid_grant") })
        val token = "google-" + UUID.randomUUID()
        googleTokens[token] = account
        reply(ex, 200, JsonObject().apply { addProperty("access_token", token); addProperty("token_type", "Bearer") })
    }

    /** Drive multipart upload: a metadata part (JSON, the name) and a file part (the bytes). */
    private fun driveUpload(ex: HttpExchange, fileId: String, body: ByteArray) {
        // The HTTP method and the uploadType query are ignored, and the file ID in the path must
        // already exist, so this acts only like Drive's update upload. A missing or foreign file
        // gives 401 here where Drive answers 404, and only the name is taken from the metadata
        // part, not its mimeType.
        val account = googleTokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        val node = nodes[fileId]
        if (account == null || node == null || node.owner != account) return reply(ex, 401, JsonObject().apply { addProperty("error", "unauthorized") })
        val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        for (part in multipart(body, boundary)) {
            val (headers, content) = part
            if (headers.contains("name=\"metadata\"")) node.name = json(content).get("name").asString
            else if (headers.contains("filename=")) store(node, content)
        }
        reply(ex, 200, JsonObject().apply {
            addProperty("id", node.id); addProperty("kind", "drive#file"); addProperty("mimeType", node.mimeType); addProperty("name", node.name)
        })
    }

    /** Upload session: each PUT carries "bytes start-end/total"; the reply names what is still expected. */
    private fun sessionPut(ex: HttpExchange, sessionId: String, body: ByteArray) {
        val session = sessions[sessionId] ?: return reply(ex, 404, JsonObject().apply { addProperty("error", "itemNotFound") })
        val range = Regex("bytes (\\d+)-(\\d+)/(\\d+)").find(ex.requestHeaders.getFirst("Content-Range") ?: "")
            ?: return reply(ex, 400, JsonObject().apply { addProperty("error", "invalidRange") })
        val (start, end, total) = range.destructured.toList().map { it.toLong() }
        if (total != session.total || start != session.received || end - start + 1 != body.size.toLong())
            return reply(ex, 416, JsonObject().apply { addProperty("error", "invalidRange") })
        System.arraycopy(body, 0, session.data, start.toInt(), body.size)
        session.received = end + 1
        if (session.received < session.total) {
            reply(ex, 202, JsonObject().apply {
                // The expiration is a fixed value that never passes, unlike OneDrive, where an
                // upload session expires and this field tells when.
                addProperty("expirationDateTime", "2099-01-01T00:00:00Z")
                add("nextExpectedRanges", JsonArray().apply { add("${session.received}-${session.total - 1}") })
            })
        } else {
            store(session.node, session.data)
            sessions.remove(sessionId)
            // The finishing reply carries only id and name, where OneDrive returns the whole
            // driveItem, including its size.
            reply(ex, 201, JsonObject().apply { addProperty("id", session.node.id); addProperty("name", session.node.name) })
        }
    }

    private fun serveBytes(ex: HttpExchange, id: String) {
        val node = nodes[id] ?: return reply(ex, 404, JsonObject())
        ex.responseHeaders.add("Content-Type", node.mimeType)
        ex.sendResponseHeaders(200, node.bytes.size.toLong())
        ex.responseBody.use { it.write(node.bytes) }
    }

    private fun reply(ex: HttpExchange, code: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun json(bytes: ByteArray) = JsonParser().parse(String(bytes)).asJsonObject

    private fun form(text: String) = text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** The parts of a multipart body as (header text, content bytes). */
    private fun multipart(body: ByteArray, boundary: String): List<Pair<String, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val headerEnd = part.indexOf("\r\n\r\n")
            part.substring(0, headerEnd) to part.substring(headerEnd + 4, part.length - 2).toByteArray(Charsets.ISO_8859_1)
        }
    }

    companion object {
        const val MB = 1024L * 1024
        const val GB = MB * 1024

        /** A small PNG of one colour, so image rows and the viewer get real pictures. */
        fun png(color: String): ByteArray {
            val rgb = color.removePrefix("#").chunked(2).map { it.toInt(16).toByte() }
            val raw = ByteArrayOutputStream()
            repeat(16) { raw.write(0); repeat(16) { raw.write(rgb.toByteArray()) } }
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val crc = CRC32().apply { update(type.toByteArray()); update(data) }
                out.write(int(data.size)); out.write(type.toByteArray()); out.write(data); out.write(int(crc.value.toInt()))
            }
            chunk("IHDR", int(16) + int(16) + byteArrayOf(8, 2, 0, 0, 0))
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val buf = ByteArray(4096)
            chunk("IDAT", buf.copyOf(deflater.deflate(buf)))
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
    }
}
