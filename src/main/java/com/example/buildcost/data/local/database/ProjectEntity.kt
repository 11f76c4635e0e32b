/*
 * Maps between the stored project row and the domain Project, renaming areaSqm to totalAreaSqm and
 * turning the currency code string into CurrencyType and back.
 */
package com.example.buildcost.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Project

// One build project row; the currency is stored by its code.
@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val location: String,
    val areaSqm: Double,
    val totalBudget: Double,
    val currencyCode: String,
    val createdAt: Long
) {
    /**
     * Stored codes read back as the same currency only while CurrencyType.fromCode maps them to
     * it.
     */
    fun toDomain(): Project = Project(
        id = id,
        name = name,
        location = location,
        totalAreaSqm = areaSqm,
        totalBudget = totalBudget,
        currency = CurrencyType.fromCode(currencyCode),
        createdAt = createdAt
    )

    companion object {
        // The id is copied, so a Project with id 0 gets a generated id when inserted.
        fun fromDomain(project: Project): ProjectEntity = ProjectEntity(
            id = project.id,
            name = project.name,
            location = project.location,
            areaSqm = project.totalAreaSqm,
            totalBudget = project.totalBudget,
            currencyCode = project.currency.code,
            createdAt = project.createdAt
        )
    }
}
