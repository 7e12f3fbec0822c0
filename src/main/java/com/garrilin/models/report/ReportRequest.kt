package com.garrilin.models.report

/** A user's report of an object (e.g. a community comment), with the reason given. */
data class ReportRequest(
    val objectId: String,
    val objectType: String,
    val reason: String,
    val profileId: String?,
    val parentId: String?
)
