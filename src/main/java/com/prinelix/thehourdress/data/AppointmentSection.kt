/*
 * Groups a list of appointments under a section title, typed as a MemberDetails subclass.
 */
package com.prinelix.thehourdress.data

data class AppointmentSection(
        var appointmentList: List<Appointment>,
        var sectionTitle: String
) : MemberDetails()
