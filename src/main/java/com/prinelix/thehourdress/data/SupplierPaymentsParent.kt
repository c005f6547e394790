/*
 * Empty abstract base shared by payment date entries and section entries.
 */
package com.prinelix.thehourdress.data

abstract class SupplierPaymentsParent {
}
