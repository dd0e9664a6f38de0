package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The parent class for all web view url interceptors. Every interceptor has
 * an action, that will be executed when a url will intercept.
 * @param <T> a type of action parameter, e.g. a view content etc.
 *
*/
public abstract class BaseUrlInterceptor<T> {

    protected final Consumer<T> onInterceptAction;

    /**
     * Base constructor. An action is required.
     * @param onInterceptAction a {@link Consumer}, handles intercepted
     *                          url and action which uses in child realization.
     */
    public BaseUrlInterceptor(Consumer<T> onInterceptAction) {
        this.onInterceptAction = onInterceptAction;
    }

    /**
     * Whether a url is intercepted or not
     * @param url a url is tried to open
     * @return <code>true</code> if a url satisfy a condition to be intercepted,
     * <code>false</code> otherwise.
     */
    public abstract boolean interceptUrl(String url);
}
