// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.OperatorGroup
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.SQLOperator
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Where
import kotlin.reflect.KClass

/** SELECT of every column: `select from Model::class where (...)`. */
val select: Select
    get() = SQLite.select()

/**
 * In DBFlow, from yields a From whose where starts a Where; this stub returns a Where at once.
 */
infix fun <T : Any> Select.from(table: KClass<T>): Where<T> = from(table.java)

infix fun <T> Where<T>.where(operator: SQLOperator): Where<T> = and(operator)

infix fun <T> Where<T>.limit(count: Int): Where<T> = limit(count)

infix fun <T> Where<T>.orderBy(orderBy: OrderBy): Where<T> = orderBy(orderBy)

infix fun SQLOperator.or(operator: SQLOperator): OperatorGroup = OperatorGroup.clause().and(this).or(operator)
