/*
 * Stores image bytes under one fixed folder in Firebase Storage and reports outcomes without
 * throwing. An upload first puts the bytes and then fetches a download URL for them. Any exception
 * becomes an UploadResult.Error, while deletion reports only true or false.
 */
package com.soltevio.storage

import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.tasks.await

/**
 * Firebase Storage implementation for StorageService
 * Uploads files to Firebase Storage and returns download URLs
 */
class FirebaseStorageService : StorageService {
    
    private val storage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * Every filename resolves under this one folder, so equal names overwrite or delete the same
     * object.
     */
    private val storageRef: StorageReference = storage.reference.child("canvas_images")
    
    override suspend fun uploadImage(imageData: ByteArray, filename: String): UploadResult {
        return try {
            val imageRef: StorageReference = storageRef.child(filename)
            
            // Upload the byte array
            val uploadTask = imageRef.putBytes(imageData)
            // The URL is requested only after this upload completes.
            uploadTask.await()
            
            // Get the download URL
            val downloadUrl: Uri = imageRef.downloadUrl.await()
            
            UploadResult.Success(downloadUrl.toString())
        } catch (e: Exception) {
            UploadResult.Error("Upload failed: ${e.message}", e)
        }
    }
    
    override suspend fun deleteImage(filename: String): Boolean {
        return try {
            val imageRef = storageRef.child(filename)
            imageRef.delete().await()
            true
        } catch (e: Exception) {
            // Any failure, including a missing object, collapses to false and the cause is
            // dropped.
            false
        }
    }
}
