/*
 * Records a context string and a metadata map, stamped with the moment of construction.
 */
package torbelor.scangrid.objects.transaction;

import java.util.Date;
import java.util.HashMap;

public class Request {
    public String createdAt;
    public HashMap<String, String> metaData;
    public String context;

    public Request(String context, HashMap<String, String> metaData) {
        this.context = context;
        this.metaData = metaData;
        // Stored as Date.toString() text in the device's default time zone, not as an ISO-8601
        // value.
        this.createdAt = new Date().toString();
    }
}
