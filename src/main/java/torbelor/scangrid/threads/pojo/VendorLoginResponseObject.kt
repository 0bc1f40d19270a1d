/*
 * Holds a vendor login result: success flag, account identity, role and token.
 */
package torbelor.scangrid.threads.pojo

data class VendorLoginResponseObject(
    val success: Boolean,
    val email: String,
    val username: String,
    val role: String,
    val _id: String,
    val token: String
)
