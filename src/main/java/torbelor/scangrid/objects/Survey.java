/*
 * Gson model of one survey, mapping the JSON keys title, attempted, remarks and questions onto
 * these fields.
 */
package torbelor.scangrid.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Survey {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("attempted")
    @Expose
    public boolean attempted;
    @SerializedName("remarks")
    @Expose
    public String[] remarks;
    @SerializedName("questions")
    @Expose
    public List<SurveyQuestion> surveyQuestions = null;

}
