/*
 * Shows each survey question as a card with a radio group of answers, a camera button and a remark
 * field; only the last card also shows five overall remark fields. Each holder gets its own set of
 * listener objects when it is created. Before bindData restores any text or checks, it points the
 * per-question listeners at the holder's current adapter position, so the echoes those restores
 * cause land on the right SurveyQuestion. Answers and remarks are written straight into the shared
 * SurveyQuestion objects and into survey.remarks as the user edits them. Camera taps go out
 * through SurveyFormClickListener, and setImageThumbnail later marks the question and rebinds that
 * row.
 */
package torbelor.scangrid.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import torbelor.scangrid.R
import torbelor.scangrid.activities.SurveyActivity
import torbelor.scangrid.objects.Survey
import torbelor.scangrid.objects.SurveyQuestion

/**
 *
 * Recycler view adapter for the question cards of a survey form
 */
class SurveyFormAdapter(
    val mActivity: SurveyActivity,
    val surveyFormIndex: Int,
    survey: Survey,
    val itemClickListener: SurveyFormClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent view's context in onCreateViewHolder and null until the first holder is
     * created; bindData dereferences it with !!, so binding relies on creation having run first.
     */
    var mContext: Context? = null
    /**
     * The overall remark listeners read this field each time they fire, so once setImageThumbnail
     * replaces it, later edits go to the new Survey object.
     */
    private var survey: Survey = survey

    /**
     * Receives the form index given to the adapter and the zero-based question index read from the
     * camera button's tag.
     */
    interface SurveyFormClickListener {
        fun onCameraClick(index: Int, position: Int, survey: Survey)
    }

    /**
     * A nested class, not an inner one, so it cannot construct the adapter's inner listener
     * classes itself; the adapter builds them and passes them in. Views are looked up and
     * listeners attached once in init, and bindData only refreshes content.
     */
    class MyViewHolder(
        surveyFormIndex: Int, itemView: View,
        overallSurveyRemarkOneListener: OverallSurveyRemarkOneListener,
        overallSurveyRemarkTwoListener: OverallSurveyRemarkTwoListener,
        overallSurveyRemarkThreeListener: OverallSurveyRemarkThreeListener,
        overallSurveyRemarkFourListener: OverallSurveyRemarkFourListener,
        overallSurveyRemarkFiveListener: OverallSurveyRemarkFiveListener,
        surveyQuestionRemarksListener: SurveyQuestionRemarksListener,
        myCustomOnCheckedChangeListener: MyCustomOnCheckedChangeListener,
    ) : RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener {
        lateinit var mcqCard: CardView
        lateinit var question: TextView
        lateinit var choices: RadioGroup
        lateinit var camera: ImageButton
        lateinit var remarks: EditText
        lateinit var overallRemarks_1: EditText
        lateinit var overallRemarks_2: EditText
        lateinit var overallRemarks_3: EditText
        lateinit var overallRemarks_4: EditText
        lateinit var overallRemarks_5: EditText
        /**
         * Both this and survey stay null until the first bindData, and the camera handler ignores
         * taps while either is null.
         */
        private var itemClickListener: SurveyFormClickListener? = null
        private var survey: Survey? = null
        lateinit var surveyQuestionRemarksListener: SurveyQuestionRemarksListener
        lateinit var myCustomOnCheckedChangeListener: MyCustomOnCheckedChangeListener
        lateinit var overallSurveyRemarkOneListener: OverallSurveyRemarkOneListener
        lateinit var overallSurveyRemarkTwoListener: OverallSurveyRemarkTwoListener
        lateinit var overallSurveyRemarkThreeListener: OverallSurveyRemarkThreeListener
        lateinit var overallSurveyRemarkFourListener: OverallSurveyRemarkFourListener
        lateinit var overallSurveyRemarkFiveListener: OverallSurveyRemarkFiveListener
        /**
         * Restores the whole card from the model: thumbnail, overall remarks, answer choices,
         * question remark, category header and overall card visibility. Listener positions are
         * updated before the restores because setText, clearCheck and check all fire the attached
         * listeners.
         */
        fun bindData(
            survey: Survey,
            surveyQuestion: SurveyQuestion,
            position: Int,
            context: Context?,
            mDataset: List<SurveyQuestion>,
            itemClickListener: SurveyFormClickListener,
        ) {
            this.itemClickListener = itemClickListener
            this.survey = survey
            // A fresh animation is loaded and attached on every bind, so the card animates again
            // whenever it is rebound.
            mcqCard.animation = AnimationUtils.loadAnimation(context, R.anim.fade_scale_animation)
            question.text = (position + 1).toString() + " : " + surveyQuestion.question
            // The handler reads the position from this tag at click time instead of capturing it,
            // so the value always matches the latest bind.
            camera.setTag(R.id.SURVEY_QUESTION_INDEX, position)
            // Only when the question has an image: the file at imgLocalPath is decoded, cropped to
            // a 200×200 thumbnail and set as the camera button's background.
            if (survey.surveyQuestions?.get(position)?.imgStatus!!) {
                val mImageLocalPath: String? = survey.surveyQuestions?.get(position)?.imgLocalPath
                val thumbImage = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeFile(mImageLocalPath), 200, 200
                )
                val bitmapDrawable =
                    BitmapDrawable(context!!.resources, thumbImage)
                camera.background = bitmapDrawable
            }
            // setting remarks
            overallRemarks_1.setText(survey.remarks[0])
            overallRemarks_2.setText(survey.remarks[1])
            overallRemarks_3.setText(survey.remarks[2])
            overallRemarks_4.setText(survey.remarks[3])
            overallRemarks_5.setText(survey.remarks[4])

            // for each answers selected, showing their default choice.
            myCustomOnCheckedChangeListener.updatePosition(adapterPosition)
            choices.removeAllViews()
            var checkedAnsPosition = -1
            // Each button's id is its option index, so checkedId in the listener indexes
            // answerOptionSelected directly. If several flags are true, the last one wins: for
            // flags [true, false, true], checkedAnsPosition ends at 2.
            for (ansPosition in surveyQuestion.answerOptions.indices) {
                val rb = RadioButton(context)
                rb.id = ansPosition
                rb.text = surveyQuestion.answerOptions[ansPosition]
                rb.setTextColor(context!!.resources.getColor(android.R.color.tab_indicator_text))
                if (surveyQuestion.answerOptionSelected[ansPosition]) {
                    checkedAnsPosition = ansPosition
                }
                choices.addView(rb)
            }
            question.text = (position + 1).toString() + " : " + surveyQuestion.question
            if (checkedAnsPosition > -1) {
                choices.clearCheck()
                choices.check(checkedAnsPosition)
            } else {
                choices.clearCheck()
            }
            // Set before setText so that the onTextChanged triggered by restoring the remark
            // writes to this question and not to the previously bound one.
            surveyQuestionRemarksListener.updatePosition(adapterPosition)
            remarks.setText(surveyQuestion.remarkGiven)
            // A header shows at position 0 and wherever the category differs from the previous
            // question's, ignoring case. For categories "Safety", "safety", "Fire", headers appear
            // at positions 0 and 2 only.
            if (surveyQuestion.category != null) {
                val category = itemView.findViewById<TextView>(R.id.category)
                if (position == 0) {
                    category.visibility = View.VISIBLE
                    category.text = surveyQuestion.category
                } else if (!mDataset[position - 1].category
                        .equals(surveyQuestion.category, ignoreCase = true)
                ) {
                    category.visibility = View.VISIBLE
                    category.text = surveyQuestion.category
                } else {
                    category.visibility = View.GONE
                    category.text = ""
                }
            }
            // The overall remarks card exists in every row's layout, but only the final question
            // shows it.
            if (position == mDataset.size - 1) {
                val overallRemarksLayout =
                    itemView.findViewById<View>(R.id.extra_observations_card)
                overallRemarksLayout.visibility = View.VISIBLE
            } else {
                val overallRemarksLayout =
                    itemView.findViewById<View>(R.id.extra_observations_card)
                overallRemarksLayout.visibility = View.GONE
            }
        }

        /**
         * Runs once per holder. Each listener passed in stays attached to its view for the
         * holder's whole life, and bindData only moves its position.
         */
        init {
            mcqCard = itemView.findViewById(R.id.mcq_card)
            question = itemView.findViewById(R.id.question)
            choices = itemView.findViewById(R.id.radioButtonGroup)
            camera = itemView.findViewById(R.id.cameraButton)
            remarks = itemView.findViewById(R.id.remarks)
            overallRemarks_1 = itemView.findViewById(R.id.extra_observations_1)
            overallRemarks_2 = itemView.findViewById(R.id.extra_observations_2)
            overallRemarks_3 = itemView.findViewById(R.id.extra_observations_3)
            overallRemarks_4 = itemView.findViewById(R.id.extra_observations_4)
            overallRemarks_5 = itemView.findViewById(R.id.extra_observations_5)
            // attaching listeners to the views
            this.surveyQuestionRemarksListener = surveyQuestionRemarksListener
            camera.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The tag holds the position stored by the latest bindData; the cast fails if
                    // the button is clicked before any bind has set it.
                    val questionIndexSelected = v.getTag(R.id.SURVEY_QUESTION_INDEX) as Int
                    Log.d("iposbefore", questionIndexSelected.toString())
                    if (itemClickListener != null && survey != null) {
                        if (itemClickListener != null) {
                            itemClickListener!!.onCameraClick(
                                surveyFormIndex,
                                questionIndexSelected,
                                survey!!
                            )
                        }
                    }
                    println("Adapter :::::::::: index : $surveyFormIndex ~~~ position : $questionIndexSelected")
                }
            })
            remarks.addTextChangedListener(surveyQuestionRemarksListener)
            this.myCustomOnCheckedChangeListener = myCustomOnCheckedChangeListener
            choices.setOnCheckedChangeListener(myCustomOnCheckedChangeListener)

            // overall remarks
            this.overallSurveyRemarkOneListener = overallSurveyRemarkOneListener
            this.overallSurveyRemarkTwoListener = overallSurveyRemarkTwoListener
            this.overallSurveyRemarkThreeListener = overallSurveyRemarkThreeListener
            this.overallSurveyRemarkFourListener = overallSurveyRemarkFourListener
            this.overallSurveyRemarkFiveListener = overallSurveyRemarkFiveListener
            overallRemarks_1.addTextChangedListener(overallSurveyRemarkOneListener)
            overallRemarks_2.addTextChangedListener(overallSurveyRemarkTwoListener)
            overallRemarks_3.addTextChangedListener(overallSurveyRemarkThreeListener)
            overallRemarks_4.addTextChangedListener(overallSurveyRemarkFourListener)
            overallRemarks_5.addTextChangedListener(overallSurveyRemarkFiveListener)
        }

        override fun onClick(v: View?) {
            Log.d("ipos", layoutPosition.toString())
        }


    }

    /**
     * Keeps exactly one answer flagged per question. For checkedId 2 on a three-option question,
     * flags become [false, false, true]. A checkedId of -1, which clearCheck produces, leaves the
     * flags unchanged.
     */
    inner class MyCustomOnCheckedChangeListener : RadioGroup.OnCheckedChangeListener {
        private var position = 0
        fun updatePosition(position: Int) {
            this.position = position
        }

        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            if (checkedId != -1) {
                // position is the adapterPosition that bindData last supplied, not a value derived
                // from group.
                val surveyQuestion: SurveyQuestion? = mDataset[position]
                for (position in surveyQuestion!!.answerOptions.indices) {
                    surveyQuestion.answerOptionSelected[position] = false
                }
                surveyQuestion.answerOptionSelected[checkedId] = true
            }
        }
    }

    /**
     * Copies the full field text into remarkGiven on every change, for the question at the
     * position last set by bindData.
     */
    inner class SurveyQuestionRemarksListener : TextWatcher {
        private var position = 0
        fun updatePosition(position: Int) {
            this.position = position
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            mDataset[position].remarkGiven = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Each of the five overall listeners owns one fixed slot of survey.remarks. beforeTextChanged
     * empties the slot, and onTextChanged then stores the complete new text, so the slot ends up
     * holding the whole field content.
     */
    inner class OverallSurveyRemarkOneListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            survey.remarks[0] = ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            survey.remarks[0] = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    inner class OverallSurveyRemarkTwoListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            survey.remarks[1] = ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            survey.remarks[1] = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    inner class OverallSurveyRemarkThreeListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            survey.remarks[2] = ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            survey.remarks[2] = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    inner class OverallSurveyRemarkFourListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            survey.remarks[3] = ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            survey.remarks[3] = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Owns the last slot, index 4, which is the fifth field bound in bindData.
     */
    inner class OverallSurveyRemarkFiveListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            survey.remarks[4] = ""
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            survey.remarks[4] = s.toString()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * The id equals the position, so it identifies the row's place in the list rather than the
     * question object.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so RecyclerView only hands a recycled holder back to
     * the same position. A holder built for question 3 is only ever rebound to question 3.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The list is taken from the constructor's survey. Replacing survey later in setImageThumbnail
     * does not change which list is shown or edited.
     */
    private var mDataset: List<SurveyQuestion> = survey.surveyQuestions

    /**
     * Builds a new set of seven listeners for every holder, so no two holders share a
     * position-tracking listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.survey_form_element, parent, false)
        return MyViewHolder(
            surveyFormIndex, view,
            OverallSurveyRemarkOneListener(),
            OverallSurveyRemarkTwoListener(),
            OverallSurveyRemarkThreeListener(),
            OverallSurveyRemarkFourListener(),
            OverallSurveyRemarkFiveListener(),
            SurveyQuestionRemarksListener(),
            MyCustomOnCheckedChangeListener()
        )
    }

    /**
     * When itemClickListener is null, bindData is skipped and the card keeps its inflated layout
     * contents.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (itemClickListener != null) {
            (holder as MyViewHolder).bindData(
                survey,
                mDataset[position],
                position,
                mContext,
                mDataset,
                itemClickListener
            )
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * Records the image on the question in mDataset. notifyItemChanged then reruns bindData for
     * that row, which decodes the file at actualImagePath into the thumbnail.
     */
    fun setImageThumbnail(position: Int, actualImagePath: String, survey: Survey) {
        mDataset[position].imgStatus = true
        mDataset[position].imgLocalPath = actualImagePath
        this.survey = survey
        notifyItemChanged(position)
    }
}
