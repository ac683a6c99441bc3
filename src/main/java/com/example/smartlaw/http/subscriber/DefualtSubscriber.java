package com.example.smartlaw.http.subscriber;

import io.reactivex.rxjava3.core.Observer;

public  abstract class DefualtSubscriber<T> implements Observer<T> {
}
