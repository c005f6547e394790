/*
 * Models a dress type by its title alone.
 */
package com.prinelix.thehourdress.data

/**
 * The default empty title allows construction with no arguments.
 */
data class DressType(var title: String = "")
