/*
 * Reply to one file upload; each field defaults to null when absent.
 */
package torbelor.scangrid.threads.pojo

data class ImageUploadResponse (
        val success: String? = null,
        val message: String? = null,
        val response: ImageResponseBody? = null
)
