/*
 * Single-method callback that takes one value; NULL is a Uri consumer that ignores its input.
 */
package com.tellalio.android.argus.utils;

import android.net.Uri;

public interface Consumer<T> {
    Consumer<Uri> NULL = (uri) -> {
    };

    void consume(T entity);
}
