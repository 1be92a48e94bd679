/*
 * Exercises every downloader method against Robolectric's DownloadManager, media scanner and
 * package manager, and reads what the module queued or started back through their shadows. Each
 * test calls the module through callMethod as JavaScript would, then checks the resolved value or
 * the rejection code. Folder fallbacks are forced with blockPublicDir.
 */
package com.sollara.stream

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import com.facebook.react.bridge.NativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/** Reaches IzyBackgroundDownloader by name in the context the host created when MainActivity started. */
@RunWith(RobolectricTestRunner::class)
class IzyDownloadModuleTest {
    /**
     * The enqueue helper always sends this URL, so the tests differ only in name, title and
     * subtitle.
     */
    private val url = "https://example.com/videos/film.mp4"
    private lateinit var app: Application
    private lateinit var module: NativeModule
    private lateinit var dm: DownloadManager

    @Before
    fun startApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        app = activity.application
        val host = (app as MainApplication).reactHost
        module = host.currentReactContext!!.getNativeModule("IzyBackgroundDownloader")!!
        dm = app.getSystemService(DownloadManager::class.java)!!
    }

    private fun call(name: String, vararg args: Any?) = callMethod(module, name, *args)

    /**
     * Resolves to the id as text. The cast throws if enqueue rejects, since value then stays null.
     */
    private fun enqueue(fileName: String, title: String = "", subtitle: String = ""): String =
        call("enqueue", url, fileName, title, subtitle).value as String

    /**
     * ShadowDownloadManager gives the queued Request by numeric id. The second shadowOf exposes
     * its fields and lets tests set status and sizes. A non-numeric id throws here.
     */
    private fun request(id: String) = shadowOf(shadowOf(dm).getRequest(id.toLong()))

    @Suppress("UNCHECKED_CAST")
    private fun query(id: String) = call("query", id).value as Map<String, Any?>

    private fun publicDir(type: String, name: String) =
        Uri.fromFile(File(Environment.getExternalStoragePublicDirectory(type), "sollaRa/$name"))

    /** A plain file where a folder should be, so the folder can't be made. */
    private fun blockPublicDir(type: String) {
        val dir = Environment.getExternalStoragePublicDirectory(type)
        // writeText would fail on an existing folder, so the folder is deleted first, and mkdirs
        // makes the parent the file needs.
        dir.deleteRecursively()
        dir.parentFile!!.mkdirs()
        dir.writeText("")
    }

    @Test
    fun enqueueQueuesSanitisedNameIntoPublicMovies() {
        // Spaces and brackets each become an underscore, while letters, digits and the dot stay,
        // so "My film (1).mp4" gives "My_film__1_.mp4".
        val id = enqueue("My film (1).mp4", "Film", "Episode 1")
        val request = request(id)
        assertEquals(Uri.parse(url), request.uri)
        assertEquals(publicDir(Environment.DIRECTORY_MOVIES, "My_film__1_.mp4"), request.destination)
        assertEquals("Film", request.title)
        assertEquals("Episode 1", request.description)
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.notificationVisibility)
        assertTrue(request.allowedOverMetered && request.allowedOverRoaming)
    }

    @Test
    fun enqueueFallsBackToFileNameFixedTextAndDefaultName() {
        // An empty name gives video.mp4. A blank title falls back to that name, and an empty
        // subtitle falls back to the fixed description.
        val request = request(enqueue("", " ", ""))
        assertEquals(publicDir(Environment.DIRECTORY_MOVIES, "video.mp4"), request.destination)
        assertEquals("video.mp4", request.title)
        assertEquals("Téléchargement sollaRa en cours", request.description)
    }

    @Test
    fun enqueueFallsBackToPublicDownloadThenAppFolder() {
        // With Movies blocked, the download goes to public Downloads. With both blocked, it goes
        // to the app's own external Downloads folder, which enqueue creates.
        blockPublicDir(Environment.DIRECTORY_MOVIES)
        assertEquals(publicDir(Environment.DIRECTORY_DOWNLOADS, "a.mp4"), request(enqueue("a.mp4")).destination)

        blockPublicDir(Environment.DIRECTORY_DOWNLOADS)
        val appDir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sollaRa")
        assertEquals(Uri.fromFile(File(appDir, "b.mp4")), request(enqueue("b.mp4")).destination)
        assertTrue(appDir.isDirectory)
    }

    @Test
    fun enqueueRejectsNonHttpUrl() {
        val promise = call("enqueue", "ftp://example.com/film.mp4", "film.mp4", "", "")
        // The call is rejected before anything reaches DownloadManager, so no request is queued.
        assertEquals("ENQUEUE_ERROR", promise.code)
        assertEquals(0, shadowOf(dm).requestCount)
    }

    @Test
    fun queryReportsQueuedDownload() {
        val id = enqueue("film.mp4")
        request(id).apply {
            setStatus(DownloadManager.STATUS_RUNNING)
            setBytesSoFar(500)
            setTotalSize(2000)
        }
        val localUri = publicDir(Environment.DIRECTORY_MOVIES, "film.mp4").toString()
        // Sizes arrive as doubles, contentUri stays empty until success, and reason is 0 for this
        // running download.
        assertEquals(
            mapOf(
                "status" to "running", "bytesDownloaded" to 500.0, "bytesTotal" to 2000.0,
                "localUri" to localUri, "contentUri" to "", "mimeType" to "video/mp4",
                // Robolectric's storage lies outside the display rules, so the path shows as it is.
                "displayPath" to Uri.parse(localUri).path, "reason" to 0,
            ),
            query(id),
        )
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty())
    }

    @Test
    fun queryNamesEachStatus() {
        val id = enqueue("film.mp4")
        // 0 is not a DownloadManager status, so it checks the fallback name. One id is reused,
        // with its status changed each round.
        mapOf(
            0 to "unknown", DownloadManager.STATUS_PENDING to "pending", DownloadManager.STATUS_PAUSED to "paused",
            DownloadManager.STATUS_FAILED to "failed", DownloadManager.STATUS_SUCCESSFUL to "successful",
        ).forEach { (status, name) ->
            request(id).setStatus(status)
            assertEquals(name, query(id)["status"])
        }
    }

    @Test
    fun queryShowsAppFolderDownloadAsAppStorage() {
        blockPublicDir(Environment.DIRECTORY_MOVIES)
        blockPublicDir(Environment.DIRECTORY_DOWNLOADS)
        // A download in the app's folder shows an app storage label, then the path from the
        // sollaRa folder on.
        assertEquals("Stockage app / sollaRa/c.mp4", query(enqueue("c.mp4"))["displayPath"])
    }

    @Test
    fun querySuccessfulGivesContentUriAndScansFileOnceItExists() {
        val id = enqueue("done.mp4")
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // A successful download's content URI is built from its id. The file isn't on disk yet, so
        // nothing is scanned.
        assertEquals("content://downloads/all_downloads/$id", query(id)["contentUri"])
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty())

        val file = File(publicDir(Environment.DIRECTORY_MOVIES, "done.mp4").path!!)
        file.parentFile!!.mkdirs()
        file.writeText("video")
        query(id)
        assertEquals(setOf(file.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(setOf("video/mp4"), ShadowMediaScannerConnection.getSavedMimeTypes())
    }

    @Test
    fun queryOfBadOrUnknownIdIsMissing() {
        // A non-numeric id and an id never queued both give a map holding only the status.
        assertEquals(mapOf("status" to "missing"), query("abc"))
        assertEquals(mapOf("status" to "missing"), query("42"))
    }

    @Test
    fun scanFileScansExistingPathOrFileUri() {
        val file = File.createTempFile("clip", ".webm").apply { deleteOnExit() }
        assertEquals(true, call("scanFile", file.path, "video/webm").value)
        assertEquals(true, call("scanFile", Uri.fromFile(file).toString(), null).value)
        assertEquals(true, call("scanFile", file.path, " ").value)
        // Both forms name one file, so only one path is saved. The null and blank types both fell
        // back to video/mp4.
        assertEquals(setOf(file.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(setOf("video/webm", "video/mp4"), ShadowMediaScannerConnection.getSavedMimeTypes())

        // A missing file resolves false rather than rejecting.
        assertEquals(false, call("scanFile", file.path + ".missing", "video/mp4").value)
    }

    @Test
    fun openDownloadsFolderStartsDownloadsView() {
        assertEquals(true, call("openDownloadsFolder").value)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun openDownloadsFolderFallsBackToVideoCollectionElseFalse() {
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so the
        // downloads view fails and nothing is started.
        shadowOf(app).checkActivities(true)
        assertEquals(false, call("openDownloadsFolder").value)
        assertNull(shadowOf(app).nextStartedActivity)

        // The video collection is tried next. Registering a player that resolves this intent lets
        // that fallback succeed.
        val videos = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse("content://media/external/video/media"), "video/*")
        val player = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "player"; name = "Player" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(videos, player)
        assertEquals(true, call("openDownloadsFolder").value)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(videos.data, started.data)
        assertEquals("video/*", started.type)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun removeDropsDownloadAndIgnoresBadId() {
        val id = enqueue("film.mp4")
        // A bad id still resolves true and leaves the queued request alone.
        assertEquals(true, call("remove", "abc").value)
        assertEquals(1, shadowOf(dm).requestCount)

        assertEquals(true, call("remove", id).value)
        dm.query(DownloadManager.Query().setFilterById(id.toLong())).use { assertEquals(0, it.count) }
    }
}
