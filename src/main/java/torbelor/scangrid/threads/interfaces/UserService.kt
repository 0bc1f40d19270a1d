/*
 * Retrofit declarations for account calls: vendor login, employee authentication, leave
 * submission, vendor password reset and the password-expiry check. The first two send no token
 * header, while the other three send the token under Constants.X_AUTH_TOKEN.
 */
package torbelor.scangrid.threads.interfaces

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

import torbelor.scangrid.threads.pojo.EmpAuthRequest
import torbelor.scangrid.threads.pojo.EmpAuthResponse
import torbelor.scangrid.threads.pojo.LeaveResponseObject
import torbelor.scangrid.threads.pojo.LeavesRequest
import torbelor.scangrid.threads.pojo.PasswordResetRequest
import torbelor.scangrid.threads.pojo.PasswordResetResponse
import torbelor.scangrid.threads.pojo.PasswordValidityResponse
import torbelor.scangrid.threads.pojo.VendorLoginRequest
import torbelor.scangrid.threads.pojo.VendorLoginResponse
import torbelor.scangrid.utils.Constants

interface UserService {

    @Headers("Content-Type: application/json")
    @POST("api/public/vendorLogin")
    fun vendorLogin(@Body vendorLoginRequest: VendorLoginRequest): Call<VendorLoginResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/employeeAuthentication")
    fun getEmployeeAuthenticationApi(@Body empAuthRequest: EmpAuthRequest): Call<EmpAuthResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/leave")
    fun submitLeaves(@Header(Constants.X_AUTH_TOKEN) token: String, @Body leavesRequest: LeavesRequest): Call<LeaveResponseObject>

    @Headers("Content-Type: application/json")
    @PATCH("api/public/vendorPasswordReset")
    fun resetPassword(@Header(Constants.X_AUTH_TOKEN) token: String, @Body passwordResetRequest: PasswordResetRequest): Call<PasswordResetResponse>

    @Headers("Content-Type: application/json")
    @GET("api/public/vendorPasswordExpiryNotification")
    fun passwordValidity(@Header(Constants.X_AUTH_TOKEN) token: String, @Query("_id") id: String): Call<PasswordValidityResponse>
}
