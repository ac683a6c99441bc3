/*
 * Abstract RxJava Observer base with no members; it leaves all four Observer callbacks to
 * subclasses.
 */
package com.example.smartlaw.http.subscriber;

import io.reactivex.rxjava3.core.Observer;

public  abstract class DefaultSubscriber<T> implements Observer<T> {
}
