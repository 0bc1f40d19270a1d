/*
 * Gson model of one survey question, filled from the JSON keys named in @SerializedName. Fields
 * with @Expose but no @SerializedName are keyed by their Java field names, while imgStatus has no
 * @Expose and is left out whenever Gson is set to skip unexposed fields.
 */
package torbelor.scangrid.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyQuestion {


    @SerializedName("question_id")
    @Expose
    public String question_id;

    @SerializedName("question")
    @Expose
    public String question;

    @SerializedName("answer_type")
    @Expose
    public String answerType;

    @SerializedName("mandatory")
    @Expose
    public Boolean mandatory;

    @SerializedName("remarks")
    @Expose
    public Boolean remarks;

    @SerializedName("category")
    @Expose
    public String category;

    /**
     * The key includes a trailing space, so only a JSON key spelled exactly that way fills this
     * field.
     */
    @SerializedName("attachment_image ")
    @Expose
    public String imgId;

    @SerializedName("answer_options")
    @Expose
    public List<String> answerOptions = null;

    @Expose
    public List<Boolean> answerOptionSelected = null;

    @Expose
    public String attachment, imgLocalPath, remarkGiven;

    public boolean imgStatus = false;
}
