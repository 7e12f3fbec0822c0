package com.garrilin.models.comments

/** A deleted comment (id), or a deleted reply (id) with its parent comment's id. */
data class DeletedObject(val id: String, val commentId: String? = null)
