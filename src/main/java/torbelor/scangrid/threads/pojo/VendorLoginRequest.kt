/*
 * Carries the username and password for a vendor login attempt.
 */
package torbelor.scangrid.threads.pojo

data class VendorLoginRequest(
    val username: String,
    val password: String
)
