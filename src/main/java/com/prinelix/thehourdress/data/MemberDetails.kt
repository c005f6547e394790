/*
 * Declares an empty abstract base, with no members, that Member extends.
 */
package com.prinelix.thehourdress.data

abstract class MemberDetails
