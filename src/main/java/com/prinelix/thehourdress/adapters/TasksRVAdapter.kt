/*
 * Lists tasks with title, date range, description, status, background colour and recurring
 * weekdays. A member name appears only when the list is not the user's own. Tapping a row passes
 * the task id to taskClickListener. Each bind first resets visibility and background and then
 * applies the task's values, because holders are recycled.
 */
package com.prinelix.thehourdress.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prinelix.thehourdress.R
import com.prinelix.thehourdress.data.Tasks
import com.prinelix.thehourdress.utls.Utls

/**
 * isMyTasks is fixed for the adapter and decides for every row whether the member name is shown.
 */
class TasksRVAdapter (
    private val isMyTasks : Boolean,
    private val tasksList: List<Tasks>,
    private val taskClickListener: (taskID: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    inner class TasksViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        val title : TextView = itemView.findViewById(R.id.item_tasks_title)
        val description : TextView = itemView.findViewById(R.id.item_tasks_description)
        val date : TextView = itemView.findViewById(R.id.item_tasks_date)
        val status : TextView = itemView.findViewById(R.id.item_tasks_status)
        val memberName : TextView = itemView.findViewById(R.id.item_tasks_member_name)
        val layout : LinearLayout = itemView.findViewById(R.id.item_tasks_layout)
        val recurringDatesLayout : LinearLayout = itemView.findViewById(R.id.recurring_dates_lt)
        val recurringDates : TextView = itemView.findViewById(R.id.item_tasks_recurring_dates)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tasks, parent, false)
        return TasksViewHolder(view)
    }

    override fun getItemCount() = tasksList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val task = tasksList[position]

        val taskViewHolder = holder as TasksViewHolder

        // Hiding the name first means each bind starts from a known state; the branch below then
        // decides the final visibility.
        taskViewHolder.memberName.visibility = View.GONE

        if (isMyTasks){
            taskViewHolder.memberName.visibility = View.GONE
        } else {
            taskViewHolder.memberName.text = task.memberName
            taskViewHolder.memberName.visibility = View.VISIBLE
        }

        taskViewHolder.title.text = task.title

        // Shows "from - to", with each end formatted by Utls.getDateFromDateTime.
        taskViewHolder.date.text = Utls.getDateFromDateTime(task.dateFrom) + " - " + Utls.getDateFromDateTime(task.dateTo)

        taskViewHolder.description.text = task.description

        taskViewHolder.status.text = task.status

        // The listener is replaced on every bind, so a recycled row reports its current task's id.
        taskViewHolder.layout.setOnClickListener {
            taskClickListener(task.id)
        }

        //Background
        taskViewHolder.layout.setBackgroundColor(ContextCompat.getColor(taskViewHolder.layout.context, R.color.white))
        // The row is white unless a non-blank colour parses with Color.parseColor, for example
        // "#FF0000". An unparseable value is swallowed and leaves the row white.
        if (task.color.trim() != ""){
            try {
                taskViewHolder.layout.setBackgroundColor(Color.parseColor(task.color))
            } catch (e: Exception){}
        }

        //Recurring Dates
        taskViewHolder.recurringDatesLayout.visibility = View.GONE
        // Only recurring == 1 shows the weekday row; any other value hides it.
        if (task.recurring == 1){
            taskViewHolder.recurringDatesLayout.visibility = View.VISIBLE
        } else {
            taskViewHolder.recurringDatesLayout.visibility = View.GONE
        }

        //Recurring dates
        var stringDates = ""
        // Each weekday flag of 1 appends the day and a comma, with a leading space after Monday.
        // Monday and Wednesday give "Monday, Wednesday,", which becomes "Monday, Wednesday" once
        // the trailing comma is dropped. Without Monday, the text starts with a space, as in "
        // Tuesday".
        if (task.mon == 1) stringDates += "Monday,"
        if (task.tue == 1) stringDates += " Tuesday,"
        if (task.wed == 1) stringDates += " Wednesday,"
        if (task.thu == 1) stringDates += " Thursday,"
        if (task.fri == 1) stringDates += " Friday,"
        if (task.sat == 1) stringDates += " Saturday,"
        if (task.sun == 1) stringDates += " Sunday,"

        // With no flags set, the text is cleared. The text is filled even when the weekday row is
        // hidden.
        if (stringDates.isNotEmpty()){
            taskViewHolder.recurringDates.text = stringDates.dropLast(1)
        } else {
            taskViewHolder.recurringDates.text = ""
        }

    }
}
