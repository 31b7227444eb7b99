package com.lorsalia.whitelabel.carsharing;

import android.content.Context;

import java.io.Serializable;
import java.util.Observable;

/**
 * The Class StateObservable.
 * 
 * Observable that publishes the active app view to its observers
 */
public class StateObservable extends Observable implements Serializable {

    private RentalAppState store;

    /**
     * Instantiates a new state observable.
     *
     * @param context
     *            the context
     */
    public StateObservable(Context context) {
        this.store = RentalAppState.getInstance(context);
    }

    /**
     * Publish.
     *
     * @param service
     *            the service
     */
    public void publish(RentalAppState.ServiceType service) {
        // The store is updated before notifying, so observers that read it see the new view.
        // Without setChanged, notifyObservers does nothing.
        store.setActiveAppView(service);
        setChanged();
        notifyObservers(service);
    }

}
