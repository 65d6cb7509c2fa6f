/*
 * Immutable value for one event: index, coaching and bookmark flags, optional comment and
 * metadata.
 */
package lm.app.rideviewcompanion.pojo

data class Event(val coachingCompletedMetadata :CoachingCompletedMetaData?,
        val eventIndex :Int,
        val commentV2:CommentItem?,
        val coachingCompleted:Boolean,
        val bookmark:Boolean)
