package torbelor.scangrid.threads.pojo

/**
 * The payload sits under response, and callers must null-check it before use.
 */
class VendorLoginResponse {
    // Filled in by the JSON deserializer
    var response: VendorLoginResponseObject? = null
        /**
         * Kotlin code cannot reassign this, while reflective deserializers still write the field
         * directly.
         */
        private set
}
