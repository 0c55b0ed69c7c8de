/*
 * Adapter for a popup list that shows either course subjects (type 1) or exam cities (type 2),
 * depending on which constructor built it. The type flag decides which list getItemCount and
 * onBindViewHolder read; the other lateinit list is never set, so reading it would throw. selIndex
 * marks the highlighted row, and a tap updates it, passes the position to the listener, redraws
 * every row and dismisses the popup if one was given.
 */
package com.evdanix.qbank.adpater.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evdanix.qbank.R
import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.bean.home.HomeSubjectEntity
import com.evdanix.qbank.ui.home.popup.QbankSubjectListPopup
import com.jakewharton.rxbinding3.view.clicks

import java.util.concurrent.TimeUnit

class QbankSubjectListAdapter : RecyclerView.Adapter<QbankSubjectListAdapter.SubjectListHolder> {
    var popupwindow:PopupWindow? = null
    private lateinit var subjectData: ArrayList<HomeSubjectEntity>
    private var clickListener:QbankSubjectListPopup.ClickListener
    private lateinit var examInfosData:ArrayList<HomeExamInfosEntity>
    var selIndex :Int = 0
    var type:Int = 0

    constructor(listener: QbankSubjectListPopup.ClickListener, data: ArrayList<HomeExamInfosEntity>) {
        // -1 matches no position, so no city row starts highlighted.
        selIndex = -1
        this.clickListener = listener
        this.examInfosData = data
        type = 2  //考试城市
    }

    constructor(listener: QbankSubjectListPopup.ClickListener,data: ArrayList<HomeSubjectEntity>, index: Int,popup:PopupWindow ) {
        this.popupwindow = popup
        this.subjectData = data
        this.clickListener = listener
        type = 1 //课程科目
        this.selIndex = index
    }
    override fun getItemCount(): Int {
        var size = 0
        size = if(type == 1) subjectData.size else examInfosData.size
        return size
    }

    lateinit var mContext: Context

    override fun onBindViewHolder(holder: SubjectListHolder, position: Int) {
        holder.itemTv.text = if(type == 1) {
            // Names longer than 10 characters are cut; a 12-character name shows its first 10
            // characters plus "...".
            if(subjectData[position].subName.length>10) subjectData[position].subName.substring(0,10)+"..." else subjectData[position].subName
        }else{
            examInfosData[position].cityName
        }
        // Both branches set both colors, so a recycled row never keeps a stale highlight.
        if (selIndex == position) {
            holder.itemTv.setBackgroundColor(mContext.resources.getColor(R.color.qbank_c_f2f3f5))
            holder.itemTv.setTextColor(mContext.resources.getColor(R.color.qbank_c_303133))
        } else {
            holder.itemTv.setBackgroundColor(mContext.resources.getColor(R.color.qbank_c_ffffff))
            holder.itemTv.setTextColor(mContext.resources.getColor(R.color.qbank_c_6c6f76))
        }
        // In city mode only the last row hides its divider; with 5 cities, position 4 is hidden.
        // Subject rows always show it.
        if(type!=1){
            if(position==examInfosData.size-1){
                holder.itemLine.visibility = View.INVISIBLE
            }else{
                holder.itemLine.visibility = View.VISIBLE
            }
        }else{
            holder.itemLine.visibility = View.VISIBLE
        }
        // throttleFirst passes the first tap and drops further taps within one second.
        holder.itemTv.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe{
            selIndex = position
            clickListener.onClick(position)
            // Rebinding all rows clears the old highlight and shows the new one.
            notifyDataSetChanged()
            popupwindow?.dismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectListHolder {
        // Stored here because onBindViewHolder reads colors from it, and RecyclerView creates a
        // holder before binding it.
        mContext = parent.context
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.nqbank_home_pop_subject_item,parent,false)
        return SubjectListHolder(convertView)
    }

    class SubjectListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemTv: TextView = itemView.findViewById(R.id.qbank_home_pop_subject_item_tv)
        var itemLine: View = itemView.findViewById(R.id.qbank_home_pop_subject_item_bottom_line)
    }

}
