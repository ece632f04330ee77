/*
 * Extends ArrayList so that each overridden mutation first changes the list, then calls every
 * registered listener with details of the change, then asks the attached schedule to refresh. The
 * overridden mutations are both adds, addAll of a collection, set, clear and both removes.
 * Listeners and refresh both wait until a listener has been registered; before that the list acts
 * as a plain ArrayList. Mutators not overridden here, such as removeAll or addAll at an index,
 * notify no one.
 */
package com.evdevex.schedule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * !!! INTERNAL CLASS !!!
 */
public class ObservableArrayList<E> extends ArrayList<E> {
    /**
     * Set from within the package. When it is null, changes still reach listeners but no refresh
     * happens.
     */
    SfSchedule sfSchedule ;
    private ArrayList<OnCollectionChangedListener> onCollectionChangedListener;

    public void setOnCollectionChangedListener(OnCollectionChangedListener collectionChangedListener)
    {
        // The listener list is created on first registration. A listener already present by equals
        // is not added again, so each one is called once per change.
        if(onCollectionChangedListener == null)
            onCollectionChangedListener = new ArrayList<OnCollectionChangedListener>();

        if(!(onCollectionChangedListener.contains(collectionChangedListener)))
        onCollectionChangedListener.add(collectionChangedListener);
    }

    @Override
    public void add(int index, E object) {
        // If super.add throws, as for an index past the size, no listener is called.
        super.add(index, object);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onAddIndex(index,object);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
    }

    @Override
    public E set(int index, E object) {
        E obj = super.set(index, object);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onSetObject(index,object);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
    return obj;
    }

    @Override
    public boolean add(E object) {
        super.add(object);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onAddObject(object);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Listeners get -1 in place of an index, and true is returned even for an empty
        // collection.
        super.addAll(collection);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onAddAll(-1);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        if(onCollectionChangedListener != null) {

            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onClearList();
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
    }

    @Override
    public E remove(int index) {
        E t = super.remove(index);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onRemoveIndex(index,t);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
        return t;
    }

    @Override
    public boolean remove(Object object) {
        // Listeners are told even when the object was not in the list; res reports whether
        // anything was removed.
        boolean res = super.remove(object);
        if(onCollectionChangedListener != null)
        {
            for (OnCollectionChangedListener listener : onCollectionChangedListener) {
                listener.onRemoveObject(object);
            }
            if(sfSchedule != null)
                sfSchedule.updateSchedule();
        }
        return res;
    }

    public interface OnCollectionChangedListener
    {
         void onAddAll(int index);

         void onAddIndex(int index, Object object);

         void onAddObject(Object object);

         void onClearList();

         void onRemoveIndex(int index, Object object);

         void onRemoveObject(Object object);

         void onSetObject(int index , Object object);
    }
}
