/*
 * Pairs an option's text with its selected flag; being Serializable, it can be stored in a Bundle
 * or Intent extra as a whole object.
 */
package torbelor.scangrid.objects;

import java.io.Serializable;

public class SurveyOption implements Serializable {
    String surveyTitle;
    boolean isSelected;

    public SurveyOption(String surveyTitle, boolean isSelected) {
        this.surveyTitle = surveyTitle;
        this.isSelected = isSelected;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
