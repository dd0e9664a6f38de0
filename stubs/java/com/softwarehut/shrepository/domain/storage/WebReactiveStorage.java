// Stand-in for shrepository written for this app: only the members the app calls.
package com.softwarehut.shrepository.domain.storage;

import io.reactivex.Observable;

/** Remote source of records by id; an empty stream means it has nothing to give. */
public interface WebReactiveStorage<T> {
    Observable<T> readStream(String id);
}
