/*
 * Holds contentMD5; outside code can read it but not assign it.
 */
package torbelor.scangrid.threads.pojo

class ContentSettings {
    var contentMD5: String? = null
        get
        private set
}
