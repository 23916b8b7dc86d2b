/*
 * Generic callback in which both the success and failure paths receive a T.
 */
package com.solmetec.mkz.business.callback;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(T result);
}
