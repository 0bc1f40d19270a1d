/*
 * Shows a list of survey options as rows, each with a title and a checkbox. Toggling a checkbox
 * sets the option's selected flag and adds or removes the row position in the activity's surveys
 * collection. It also sets the attempted flag of the survey at the same index in NetworkUtils' job
 * query response. This relies on the adapter's list and the response's survey list having the same
 * order and length.
 */
package torbelor.scangrid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import torbelor.scangrid.R;
import torbelor.scangrid.activities.SurveyActivity;
import torbelor.scangrid.objects.SurveyOption;
import torbelor.scangrid.threads.NetworkUtils;

public class SurveyOptionAdapter extends RecyclerView.Adapter<SurveyOptionAdapter.SurveyOptionHolder>{

    /**
     * The list's order must match the response's survey list, because one position indexes both.
     */
    List<SurveyOption> list;
    SurveyActivity mSurveyActivity;
    private final NetworkUtils networkUtils;

    public SurveyOptionAdapter(SurveyActivity mSurveyActivity, List<SurveyOption> list, NetworkUtils networkUtils) {
        this.mSurveyActivity = mSurveyActivity;
        this.list = list;
        this.networkUtils = networkUtils;
    }

    //----------ViewHolder------------
    public static class SurveyOptionHolder extends RecyclerView.ViewHolder{

        /**
         * Looked up once per inflated row and reused each time the holder is rebound.
         */
        TextView tv_name;
        CheckBox checkBox;

        public SurveyOptionHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.survey_name);
            checkBox = itemView.findViewById(R.id.checkBox_select);
        }
    }

    @NonNull
    @Override
    public SurveyOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mSurveyActivity).inflate(R.layout.item_survey_option, parent, false);
        return new SurveyOptionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyOptionHolder holder, int position) {
        // The same data object is captured by the listener below, so a toggle updates the option
        // bound at this moment.
        SurveyOption data = list.get(position);

        holder.tv_name.setText(data.getSurveyTitle());
        // Detach the recycled holder's listener so restoring the state doesn't touch another row
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(data.isSelected());
        // The tag stores the bound option, so code holding only the checkbox can reach its data.
        holder.checkBox.setTag(list.get(position));

        // The listener captures the bind-time position, which is the index used for both the
        // activity collection and the response list.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            data.setSelected(b);

            if (b){
                // The int is boxed to an Integer, so the collection stores the position value
                // itself.
                mSurveyActivity.surveys.add(position);
                networkUtils.getJobIdQueryResponseObject().getSurveyList().get(position).attempted = true;
            }
            else{
                // Integer.valueOf selects remove(Object), so unchecking row 2 removes the value 2
                // instead of the element at index 2.
                mSurveyActivity.surveys.remove(Integer.valueOf(position));
                networkUtils.getJobIdQueryResponseObject().getSurveyList().get(position).attempted = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes only from the adapter's list, not from the response's survey list.
        return list.size();
    }

}
