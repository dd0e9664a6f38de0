// Stand-in for shrepository written for this app: only the members the app calls.
package com.softwarehut.shrepository.domain.storage;

import io.reactivex.Observable;
import io.reactivex.Single;

/** Local storage of records by id. */
public interface ReactiveStorage<T> {
    DiskSaver<T> diskSaver();

    Observable<T> changes(String id);

    Observable<T> readStream(String id, Class<T> type);

    Single<Boolean> exists(String id);

    interface DiskSaver<T> {
        void save(String id, T data);
    }
}
