package torbelor.scangrid.threads.pojo

// employeeAuthentication request class
data class EmpAuthRequest (val code:String)
