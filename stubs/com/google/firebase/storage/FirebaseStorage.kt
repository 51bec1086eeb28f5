// Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage, which no registry here
// serves), with only the members the app calls. Each object is a file at its reference's path under a
// folder of this machine: the system property "firebase.storage.dir", else the temp folder. Answers
// are real play-services Tasks, so kotlinx.coroutines.tasks.await works on them as on the real ones.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseStorage = FirebaseStorage()
    }
}

class StorageReference internal constructor(private val path: String) {
    // Read on each call, so the setting can change while the app runs.
    private val file: File
        get() = File(System.getProperty("firebase.storage.dir") ?: System.getProperty("java.io.tmpdir"), path)

    fun child(pathString: String): StorageReference =
        StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    /**
     * Runs at once and returns a finished Task<Unit>, whereas the real putBytes returns an
     * UploadTask that runs in the background.
     */
    fun putBytes(bytes: ByteArray): Task<Unit> = task {
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }

    /**
     * Gives a file: Uri on this machine, not the https download URL the real service returns.
     */
    val downloadUrl: Task<Uri>
        get() = task {
            if (!file.isFile) throw FileNotFoundException("Object does not exist at location: $path")
            Uri.fromFile(file)
        }

    fun delete(): Task<Unit> = task {
        if (!file.delete()) throw FileNotFoundException("Object does not exist at location: $path")
    }

    private fun <T> task(work: () -> T): Task<T> =
        try {
            Tasks.forResult(work())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}
