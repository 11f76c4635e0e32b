package com.example.buildcost.data.local.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// One progress photo of a project, with the day it shows and a note.
@Entity(tableName = "progress_photos", indices = [Index("projectId")])
data class ProgressPhotoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val projectId: Long,
    val photoUri: String,
    val date: Long,
    val note: String
)
