/*
 * Describes one uploaded file in the server's reply. Every setter is private, so outside code only
 * reads these fields.
 */
package torbelor.scangrid.threads.pojo

class ImageResponseBody {

    var container: String? = null
        private set
    var name: String? = null
        private set
    var lastModified: String? = null
        private set
    var etag: String? = null
        private set
    var contentLength: String? = null
        private set
    /**
     * A nested JSON object, parsed as ContentSettings.
     */
    var contentSettings: ContentSettings? = null
        private set
    var requestId:String? =null
        private set
}
