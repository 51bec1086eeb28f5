package com.soltevio.storage

/**
 * Interface for platform-specific storage operations
 * Android: Firebase Storage
 */
interface StorageService {
    /**
     * Upload image data and return the download URL
     * @param imageData The image file as byte array
     * @param filename Unique filename for the upload
     * @return UploadResult with success status and URL or error message
     */
    suspend fun uploadImage(imageData: ByteArray, filename: String): UploadResult
    
    /**
     * Delete an image by filename
     */
    suspend fun deleteImage(filename: String): Boolean
}
