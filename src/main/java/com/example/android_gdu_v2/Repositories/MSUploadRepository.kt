/*
 * Uploads a content Uri's bytes to an upload URL with HTTP PUT, either in one request or in slices
 * of at most 65,536,000 bytes. msUpload runs on the IO dispatcher and reopens the stream on each
 * pass. Each pass picks a byte range, sends it with a Content-Range header and parses the JSON
 * reply into an MSUploadResponse. That reply, kept in next, sets the following pass through its
 * nextExpectedRanges, and the loop ends once a reply carries none; the last reply, or null, is
 * returned.
 */
package com.example.android_gdu_v2.Repositories

import android.content.Context
import android.net.Uri

import com.example.android_gdu_v2.Model.MSUploadResponse

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class MSUploadRepository {

    /**
     * nextRange is never read; the resume point comes only from replies received inside this call.
     */
    suspend fun msUpload(uploadUrl: String, uri: Uri, context: Context, mimeType: String, nextRange: String? = null): MSUploadResponse? {
        return withContext(Dispatchers.IO) {
            var next: MSUploadResponse? = null
            // A do-while lets the first pass run before any reply exists; continue jumps to the
            // condition, so with no reply yet it ends the loop and null is returned.
            do {
                var stream = context.contentResolver.openInputStream(uri)

                // available() is taken as the whole file size and feeds both the slicing and the
                // total in Content-Range.
                val fileSize = stream?.available()

                if (fileSize == null || fileSize == 0) {
                    stream?.close()
                    continue
                }

                var start = 0
                var end: Int
                var buffSize: Int
                var buff: ByteArray

                // Example: for 100,000,000 bytes the first pass sends 0-65535999; if the reply
                // asks for 65536000-99999999, that span of 34,464,000 bytes fits, so the next pass
                // sends it with end 99,999,999.
                if (fileSize > 65536000) {
                    // Resume from the first range the server still expects
                    if (next?.nextExpectedRanges != null) {
                        val range = next.nextExpectedRanges!![0].split("-")
                        start = range[0].toInt()
                        // A requested span longer than the slice limit is cut to 65,536,000 bytes
                        // from its start, and the remainder is left for a later pass.
                        if (range[1].toInt() - start + 1 > 65536000) {
                            buff = ByteArray(65536000)
                            buffSize = 65536000
                            end = (start + buffSize) - 1
                        } else {
                            end = range[1].toInt()
                            buffSize = end - start + 1
                            buff = ByteArray(buffSize)
                        }
                    } else {
                        buff = ByteArray(65536000)
                        buffSize = 65536000
                        start = 0
                        end = buffSize - 1
                    }
                } else {
                    // Small files go in one request; start stays 0, so the range covers the whole
                    // file.
                    buff = ByteArray(fileSize)
                    buffSize = fileSize
                    end = fileSize - 1
                }
                // skip and read may each move fewer bytes than asked, so both repeat until done.
                var skipped = 0L
                // The stream is fresh on each pass, so it is advanced to start; a null stream or a
                // non-positive skip stops the loop early.
                while (skipped < start) skipped += stream?.skip(start - skipped)?.takeIf { it > 0 } ?: break
                var filled = 0
                while (filled < buffSize) filled += stream?.read(buff, filled, buffSize - filled)?.takeIf { it > 0 } ?: break

                val contentRange = "bytes $start-$end/$fileSize"

                val url = URL(uploadUrl)
                val con = url.openConnection() as? HttpURLConnection
                // as? yields null for a non-HTTP connection; continue then re-tests the previous
                // reply's ranges.
                if (con == null) {
                    continue
                }
                con.apply {
                    requestMethod = "PUT"
                    setRequestProperty("Content-Length", buffSize.toString())
                    setRequestProperty("Content-Range", contentRange)
                    setRequestProperty("Content-Type", mimeType)
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Connection", "Keep-Alive")
                    connectTimeout = 0
                    readTimeout = 0
                    allowUserInteraction = false
                    instanceFollowRedirects = false
                    doOutput = true
                    doInput = true
                    useCaches = false
                }

                // Getting the output stream opens the connection; the whole buffer is written, so
                // the body length matches Content-Length.
                val dos = con.outputStream
                dos.write(buff)
                try {
                    val reader =
                        BufferedReader(InputStreamReader(con.inputStream))
                    val stringBuilder = StringBuilder()

                    var line = reader.readLine()
                    while (line != null) {
                        stringBuilder.append(line)
                        line = reader.readLine()
                    }

                    // The body is joined without line breaks and parsed as one JSON object; only
                    // expirationDateTime, nextExpectedRanges and id are read from it.
                    val jsonObjectResponse = JSONObject(stringBuilder.toString())

                    val nextExpectedRanges: ArrayList<String>? =
                        if (jsonObjectResponse.has("nextExpectedRanges")) {
                            val jsonArrayResponse =
                                jsonObjectResponse.get("nextExpectedRanges") as JSONArray;
                            var ranges: ArrayList<String> = arrayListOf()

                            for (i in 0 until jsonArrayResponse.length()) {
                                ranges.add(jsonArrayResponse.get(i) as String)
                            }
                            ranges
                        } else
                            null

                    val response = MSUploadResponse(
                        if (jsonObjectResponse.has("expirationDateTime"))
                            jsonObjectResponse.get("expirationDateTime") as String
                        else
                            null,
                        nextExpectedRanges,
                        if (jsonObjectResponse.has("id"))
                            jsonObjectResponse.get("id") as String
                        else
                            null
                    )

                    // Storing the reply here lets the loop condition and the next pass see the new
                    // ranges.
                    next = response

                    stream?.close()
                    con.inputStream.close() // this closes the input stream

                } catch (e: Exception) {
                    // On failure next keeps its earlier value, so the loop condition reuses the
                    // previous reply's ranges.
                    stream?.close()
                    con.inputStream.close() // this closes the input stream
                    System.out.println(e)
                }
            } while (next?.nextExpectedRanges != null);
            next
        }
    }
}
