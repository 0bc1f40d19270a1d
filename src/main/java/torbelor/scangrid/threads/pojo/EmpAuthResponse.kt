package torbelor.scangrid.threads.pojo

// employeeAuthentication-Response Class
data class EmpAuthResponse (val success:Boolean,val nme:String,val token:String,val _id:String,val t_no:String,val email:String,val role:String)
