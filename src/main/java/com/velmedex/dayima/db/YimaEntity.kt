/*
 * Room entity for one table row. The nullable id is the primary key, and every column may be null.
 */
package com.velmedex.dayima.db

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
class YimaEntity {
    @PrimaryKey
    var id: Int? = null
    var interval: Int? = null
    var duration: Int? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var birthControl: Boolean? = null
}
