/*
 * Wraps a freshly stamped Request and a response that starts as an empty string.
 */
package torbelor.scangrid.objects.transaction;

import java.util.HashMap;

public class Transaction {
    public Request request;
    public String response;

    public Transaction(String context, HashMap<String, String> metaData) {
        this.request = new Request(context, metaData);
        this.response = "";
    }
}
