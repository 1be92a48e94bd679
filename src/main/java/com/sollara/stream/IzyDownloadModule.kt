/*
 * Exposes Android's system DownloadManager to React Native so JavaScript can start background
 * downloads, poll them, request media scans, open a downloads view and cancel entries. enqueue
 * resolves the download id as a string, and query and remove take that same string back, so
 * callers must keep it between calls. query turns the manager's row into a map with a status
 * string, byte counts, URIs and a readable location from formatDisplayPath, and asks the media
 * scanner to index a finished file. Each bridge method settles its promise on every path.
 */
package com.sollara.stream

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class IzyDownloadModule(private val reactCtx: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactCtx) {

    /**
     * JavaScript must look the module up by this name, not by the class name.
     */
    override fun getName(): String = "IzyBackgroundDownloader"

    /**
     * Builds a fresh request for each destination attempt, so a failed attempt's request is never
     * reused. A blank title falls back to the sanitized file name and a blank subtitle to a fixed
     * description; the notification stays after completion, and metered or roaming networks are
     * allowed.
     */
    private fun buildBaseRequest(url: String, safeName: String, title: String, subtitle: String): DownloadManager.Request {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(title.ifBlank { safeName })
        request.setDescription(subtitle.ifBlank { "Téléchargement sollaRa en cours" })
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        )
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)

        // Only needed before Android Q; newer versions scan public media differently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            request.allowScanningByMediaScanner()
        }
        return request
    }

    private fun formatDisplayPath(localUri: String): String {
        if (localUri.isBlank()) return "Stockage interne / Movies / sollaRa"
        val path = try {
            Uri.parse(localUri).path ?: localUri
        } catch (_: Exception) {
            localUri
        }
        // Only the primary user's storage prefix is stripped; paths on other volumes keep their
        // full path unless they contain Android/data/.
        var p = path.replace(Regex("^/storage/emulated/0/"), "")
        if (p.startsWith("Movies/")) {
            p = "Stockage interne / $p"
        } else if (p.startsWith("Download/")) {
            p = "Stockage interne / $p"
        } else if (p.contains("Android/data/")) {
            val name = File(p).name
            p = "Stockage app / sollaRa/$name"
        }
        return p
    }

    @ReactMethod
    fun enqueue(url: String, fileName: String, title: String, subtitle: String, promise: Promise) {
        try {
            val dm = reactCtx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // Every character outside letters, digits, dot, underscore and hyphen becomes an
            // underscore, e.g. Mon film (1).mp4 becomes Mon_film__1_.mp4; replacement keeps the
            // length, so the fallback name applies only to an empty fileName.
            val safeName = fileName
                .replace(Regex("[^a-zA-Z0-9._-]"), "_")
                .ifBlank { "video.mp4" }

            // If the third attempt also throws, the exception reaches the outer catch and the
            // promise is rejected, so 0 is never resolved.
            var id: Long = 0L

            // Try public Movies, then public Downloads, then app-specific storage.
            try {
                val request1 = buildBaseRequest(url, safeName, title, subtitle)
                request1.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_MOVIES,
                    "sollaRa/$safeName"
                )
                id = dm.enqueue(request1)
            } catch (_: Exception) {
                try {
                    val request2 = buildBaseRequest(url, safeName, title, subtitle)
                    request2.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "sollaRa/$safeName"
                    )
                    id = dm.enqueue(request2)
                } catch (_: Exception) {
                    // Creates the sollaRa subfolder ahead of time. A null dir, meaning external
                    // storage is unavailable, skips this and leaves the outcome to the enqueue
                    // below.
                    val dir = reactCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    if (dir != null) {
                        val izyDir = File(dir, "sollaRa")
                        if (!izyDir.exists()) {
                            izyDir.mkdirs()
                        }
                    }
                    val request3 = buildBaseRequest(url, safeName, title, subtitle)
                    // App-specific external storage needs no storage permission; the file lands
                    // under the app's Download/sollaRa folder, which formatDisplayPath reports as
                    // app storage.
                    request3.setDestinationInExternalFilesDir(
                        reactCtx,
                        Environment.DIRECTORY_DOWNLOADS,
                        "sollaRa/$safeName"
                    )
                    id = dm.enqueue(request3)
                }
            }

            // Sent as a string so the 64-bit id keeps full precision in JavaScript numbers.
            promise.resolve(id.toString())

        } catch (e: Exception) {
            promise.reject("ENQUEUE_ERROR", e.message ?: "Failed to enqueue system download", e)
        }
    }

    @ReactMethod
    fun query(idStr: String, promise: Promise) {
        try {
            // A non-numeric id reports missing instead of rejecting, the same status used when the
            // manager has no row for the id.
            val id = idStr.toLongOrNull()
            if (id == null) {
                val m = Arguments.createMap()
                m.putString("status", "missing")
                promise.resolve(m)
                return
            }

            val dm = reactCtx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(id)
            val cursor = dm.query(query)

            val map = Arguments.createMap()

            if (cursor != null && cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val bytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val localIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val mimeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)
                val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)

                // getColumnIndex returns -1 for an absent column, so every read is guarded; an
                // absent status maps to unknown.
                val androidStatus = if (statusIndex >= 0) cursor.getInt(statusIndex) else -1

                val statusStr = when(androidStatus) {
                    DownloadManager.STATUS_PENDING -> "pending"
                    DownloadManager.STATUS_RUNNING -> "running"
                    DownloadManager.STATUS_PAUSED -> "paused"
                    DownloadManager.STATUS_SUCCESSFUL -> "successful"
                    DownloadManager.STATUS_FAILED -> "failed"
                    else -> "unknown"
                }

                // Downloaded bytes are clamped at zero, while the total keeps -1 when its column
                // is absent, so a caller computing progress must check for a non-positive total.
                val bytesDl = if (bytesIndex >= 0) cursor.getLong(bytesIndex).coerceAtLeast(0L) else 0L
                val bytesTot = if (totalIndex >= 0) cursor.getLong(totalIndex) else -1L
                val localUri = if (localIndex >= 0) (cursor.getString(localIndex) ?: "") else ""
                val mimeType = if (mimeIndex >= 0) (cursor.getString(mimeIndex) ?: "video/mp4") else "video/mp4"
                val reason = if (reasonIndex >= 0) cursor.getInt(reasonIndex) else 0

                // Content URI of the finished download, as reported by DownloadManager
                var contentUri = ""

                if (androidStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    try {
                        val uri = dm.getUriForDownloadedFile(id)
                        if (uri != null) {
                            contentUri = uri.toString()
                        }
                    } catch (_: Exception) {}
                }

                // The scan is requested on every query that sees a successful download with an
                // existing file, so repeated polling repeats it; the null callback means nothing
                // waits for indexing to finish.
                if (androidStatus == DownloadManager.STATUS_SUCCESSFUL && localUri.isNotBlank()) {
                    try {
                        val path = Uri.parse(localUri).path
                        if (!path.isNullOrBlank() && File(path).exists()) {
                            MediaScannerConnection.scanFile(
                                reactCtx,
                                arrayOf(path),
                                arrayOf(mimeType.ifBlank { "video/mp4" }),
                                null,
                            )
                        }
                    } catch (_: Exception) {}
                }

                map.putString("status", statusStr)
                // The bridge map has no long type, and putInt would overflow above 2 GiB, so
                // counts travel as doubles.
                map.putDouble("bytesDownloaded", bytesDl.toDouble())
                map.putDouble("bytesTotal", bytesTot.toDouble())
                map.putString("localUri", localUri)
                map.putString("contentUri", contentUri)
                map.putString("mimeType", mimeType)
                map.putString("displayPath", formatDisplayPath(localUri))
                map.putInt("reason", reason)

                cursor.close()
            } else {
                cursor?.close()
                map.putString("status", "missing")
            }

            promise.resolve(map)
        } catch (e: Exception) {
            promise.reject("QUERY_ERROR", e.message ?: "Failed to query system download", e)
        }
    }


    @ReactMethod
    fun scanFile(uriOrPath: String, mimeType: String?, promise: Promise) {
        try {
            val path = if (uriOrPath.startsWith("file://")) Uri.parse(uriOrPath).path ?: uriOrPath else uriOrPath
            if (path.isNotBlank() && File(path).exists()) {
                MediaScannerConnection.scanFile(
                    reactCtx,
                    arrayOf(path),
                    arrayOf((mimeType ?: "video/mp4").ifBlank { "video/mp4" }),
                    null,
                )
                // true means a scan was requested for an existing file, not that indexing
                // finished; missing files and errors resolve false instead of rejecting.
                promise.resolve(true)
                return
            }
            promise.resolve(false)
        } catch (_: Exception) {
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun openDownloadsFolder(promise: Promise) {
        try {
            val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactCtx.startActivity(intent)
            promise.resolve(true)
        } catch (_: Exception) {
            try {
                // If no app handles the downloads view, this falls back to browsing the shared
                // video collection; false means neither opened.
                val browseIntent = Intent(Intent.ACTION_VIEW)
                browseIntent.setDataAndType(
                    Uri.parse("content://media/external/video/media"),
                    "video/*",
                )
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                reactCtx.startActivity(browseIntent)
                promise.resolve(true)
            } catch (_: Exception) {
                promise.resolve(false)
            }
        }
    }

    @ReactMethod
    fun remove(idStr: String, promise: Promise) {
        try {
            val id = idStr.toLongOrNull()
            // An id that does not parse skips removal yet still resolves true; only an exception
            // from the manager resolves false.
            if (id != null) {
                val dm = reactCtx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.remove(id)
            }
            promise.resolve(true)
        } catch (_: Exception) {
            promise.resolve(false)
        }
    }
}
