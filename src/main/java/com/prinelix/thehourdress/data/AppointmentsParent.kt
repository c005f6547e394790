/*
 * Empty abstract base that Appointment extends, giving appointments a shared supertype without
 * adding state.
 */
package com.prinelix.thehourdress.data

abstract class AppointmentsParent
