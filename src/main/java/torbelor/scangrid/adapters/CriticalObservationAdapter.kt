/*
 * Shows a list of critical observation cards, each filled from either the BOS or the QoS
 * observation list of a CriticalObservationData. The bosStatus flag chooses the list for both the
 * item count and each bind, so the two always index the same list. Each bind runs every field
 * through NetworkUtils.checkDataIfNull and then toString. The two timestamp fields are parsed with
 * one shared input pattern and shown in two display formats.
 */
package torbelor.scangrid.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import torbelor.scangrid.R
import torbelor.scangrid.activities.CriticalObservationActivity
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.BosCriticalObservations
import torbelor.scangrid.threads.pojo.CriticalObservationData
import torbelor.scangrid.threads.pojo.QosCriticalObservations

/**
 * Both observation lists are read from data when the adapter is built. Changing bosStatus later
 * only takes effect once the RecyclerView asks for the count and binds again.
 */
class CriticalObservationAdapter(
    var mCriticalObservationActivity: CriticalObservationActivity,
    var data: CriticalObservationData,
    private val networkUtils: NetworkUtils,
    var bosStatus: Boolean
) : RecyclerView.Adapter<CriticalObservationAdapter.CriticalObservationViewHolder>() {

    /**
     * Input pattern for createdAt and targetDate. It has no zone field, so SimpleDateFormat reads
     * the text in its default time zone. One instance is reused for every bind rather than created
     * per row.
     */
    var simpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        Locale.US
    )
    /**
     * Display format for the creation time: day, full month name, two-digit year, short weekday,
     * then 24-hour time.
     */
    var createdDateFormat = SimpleDateFormat(
        "dd MMMM yy, E HH:mm",
        Locale.US
    )
    /**
     * Same as the created format but without the time, used for the target date.
     */
    var targetDateFormat = SimpleDateFormat(
        "dd MMMM yy, E",
        Locale.US
    )
    /**
     * These are copies of the references taken at construction. Assigning a new data object later
     * does not refresh these two lists.
     */
    var bosCriticalObservations: List<BosCriticalObservations>? = data.bosCriticalObservations
    var qosCriticalObservations: List<QosCriticalObservations>? = data.qosCriticalObservations


    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the card itself while the
     * parent still supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CriticalObservationViewHolder {
        val v = LayoutInflater.from(mCriticalObservationActivity).inflate(R.layout.card_critical_observation_items, parent, false)
        return CriticalObservationViewHolder(v)
    }

    /**
     * Fills one card from the list chosen by bosStatus. Both branches set the same views in the
     * same order and differ only in the element type.
     */
    override fun onBindViewHolder(holder: CriticalObservationViewHolder, position: Int) {
        if (bosStatus) {
            // The position is valid because getItemCount reads the size of this same list. A null
            // list throws here through !!.
            val bosCriticalObservations = bosCriticalObservations!![position]
            holder.bosQosData.text = bosCriticalObservations.id
            holder.txtActionPlan.text = networkUtils.checkDataIfNull(bosCriticalObservations.actionPlan).toString()
            holder.responsibleContactPerson.text = networkUtils.checkDataIfNull(bosCriticalObservations.responsibleContractor).toString()
            holder.txtStatus.text = networkUtils.checkDataIfNull(bosCriticalObservations.status).toString()
            holder.vendorName.text = networkUtils.checkDataIfNull(bosCriticalObservations.vendorName).toString()
            // projectID and areaId are maps keyed by "name". A missing map gives null through the
            // safe call, and checkDataIfNull then handles it.
            holder.projectName.text = networkUtils.checkDataIfNull(bosCriticalObservations.projectID?.get("name")).toString()
            holder.area.text = networkUtils.checkDataIfNull(bosCriticalObservations.areaId?.get("name")).toString()
            holder.txtComment.text = networkUtils.checkDataIfNull(bosCriticalObservations.comments).toString()
            // The parsed text must match the input pattern exactly. Otherwise
            // SimpleDateFormat.parse throws ParseException and the bind fails.
            val createdDate = simpleDateFormat.parse(networkUtils.checkDataIfNull(bosCriticalObservations.createdAt).toString())
            holder.createdAt.text = createdDateFormat.format(createdDate)
            val targetDate = simpleDateFormat.parse(networkUtils.checkDataIfNull(bosCriticalObservations.targetDate).toString())
            holder.targetDate.text = targetDateFormat.format(targetDate)
            // Visibility is set again on every bind, so a recycled card always shows.
            holder.cardView.visibility = CardView.VISIBLE
        } else {
            // QoS branch; same field handling as the BOS branch above.
            val qosCriticalObservations = qosCriticalObservations!![position]
            holder.bosQosData.text = qosCriticalObservations.id
            holder.txtActionPlan.text = networkUtils.checkDataIfNull(qosCriticalObservations.actionPlan).toString()
            holder.responsibleContactPerson.text = networkUtils.checkDataIfNull(qosCriticalObservations.responsibleContractor).toString()
            holder.txtStatus.text = networkUtils.checkDataIfNull(qosCriticalObservations.status).toString()
            holder.vendorName.text = networkUtils.checkDataIfNull(qosCriticalObservations.vendorName).toString()
            holder.projectName.text = networkUtils.checkDataIfNull(qosCriticalObservations.projectID?.get("name")).toString()
            holder.area.text = networkUtils.checkDataIfNull(qosCriticalObservations.areaId?.get("name")).toString()
            holder.txtComment.text = networkUtils.checkDataIfNull(qosCriticalObservations.comments).toString()
            val createdDate = simpleDateFormat.parse(networkUtils.checkDataIfNull(qosCriticalObservations.createdAt).toString())
            holder.createdAt.text = createdDateFormat.format(createdDate)
            val targetDate = simpleDateFormat.parse(networkUtils.checkDataIfNull(qosCriticalObservations.targetDate).toString())
            holder.targetDate.text = targetDateFormat.format(targetDate)
            holder.cardView.visibility = CardView.VISIBLE
        }
    }

    /**
     * Uses the same flag as onBindViewHolder. A null list makes !! throw instead of reporting zero
     * items.
     */
    override fun getItemCount(): Int {
        return if (bosStatus) {
            bosCriticalObservations!!.size
        } else {
            qosCriticalObservations!!.size
        }
    }

    /**
     * Looks up each child view once when the card is inflated, so binds only set text.
     */
    class CriticalObservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var bosQosData: TextView = itemView.findViewById(R.id.text_title)
        var txtActionPlan: TextView = itemView.findViewById(R.id.text_action_plan)
        var responsibleContactPerson: TextView =
            itemView.findViewById(R.id.text_responsibleContactPerson)
        var txtStatus: TextView = itemView.findViewById(R.id.text_status)
        var projectName: TextView = itemView.findViewById(R.id.text_projectName)
        var area: TextView = itemView.findViewById(R.id.text_area)
        var txtComment: TextView = itemView.findViewById(R.id.text_comment)
        /**
         * createdAt shows in text_date, and targetDate in text_target.
         */
        var createdAt: TextView = itemView.findViewById(R.id.text_date)
        var targetDate: TextView = itemView.findViewById(R.id.text_target)
        var vendorName: TextView = itemView.findViewById(R.id.text_vendorName)
    }

}
