// Stand-in for shrepository written for this app: only the members the app calls.
// Kotlin, because the app passes its constructor arguments by name.
package com.softwarehut.shrepository.domain.repository

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.softwarehut.shrepository.domain.storage.ReactiveStorage
import com.softwarehut.shrepository.domain.storage.WebReactiveStorage
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A record source over a local and a remote storage. A request asks the remote storage first and
 * saves what it gives locally; when the remote has nothing, or fails after the record was stored
 * once, the local copy answers. The ids stored are kept in SharedPreferences (one set per local
 * storage class), so sync() can fetch them all again later.
 */
class SourcedRepository<T>(
    private val disk: ReactiveStorage<T>,
    private val network: WebReactiveStorage<T>
) {
    private val key = disk.javaClass.name

    fun request(id: String, type: Class<T>): Single<T> {
        return network.readStream(id)
            .firstElement()
            .doOnSuccess { save(id, it) }
            .onErrorResumeNext { error: Throwable ->
                if (id in storedIds()) Maybe.empty<T>() else Maybe.error<T>(error)
            }
            .switchIfEmpty(disk.readStream(id, type).firstOrError())
    }

    fun store(id: String, data: T, type: Class<T>) {
        save(id, data)
    }

    fun exists(id: String): Single<Boolean> = disk.exists(id)

    /** Fetches every stored id from the remote storage again, saving and emitting each record. */
    fun sync(): Observable<T> {
        return Observable.fromIterable(storedIds()).concatMap { id ->
            network.readStream(id).take(1).doOnNext { save(id, it) }
        }
    }

    private fun save(id: String, data: T) {
        disk.diskSaver().save(id, data)
        prefs().edit().putStringSet(key, storedIds() + id).apply()
    }

    private fun storedIds(): Set<String> = prefs().getStringSet(key, emptySet())!!.toSet()

    private fun prefs(): SharedPreferences =
        application().getSharedPreferences("shrepository", Context.MODE_PRIVATE)

    companion object {
        /** The running application; the constructor gets no Context. */
        @SuppressLint("PrivateApi")
        private fun application(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
