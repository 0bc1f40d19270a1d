/*
 * Top-level Gson model of a survey fetch: job details as a string-to-string map, a survey uid, and
 * the list of surveys.
 */
package torbelor.scangrid.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class SurveyResponse {

    @SerializedName("job_details")
    @Expose
    private HashMap<String, String> jobDetail;
    @SerializedName("survey_uid")
    @Expose
    private String surveyUid;
    @SerializedName("surveys")
    @Expose
    public List<Survey> surveyList = null;

    /**
     * Returns the stored map itself, so changes made through it are seen by this object.
     */
    public HashMap<String, String> getJobDetail() {
        return jobDetail;
    }

    public void setJobDetail(HashMap<String, String> jobDetail) {
        this.jobDetail = jobDetail;
    }

}
