package com.soltevio.storage

/**
 * Result of an upload operation
 */
sealed class UploadResult {
    data class Success(val downloadUrl: String) : UploadResult()
    /**
     * cause defaults to null; FirebaseStorageService always passes the caught exception.
     */
    data class Error(val message: String, val cause: Throwable? = null) : UploadResult()
}
