/*
 * Abstract list-style adapter: subclasses give an item count and build each item's view, while one
 * shared DataSetObservable lets views register observers and be told, through
 * notifyDataSetChanged, that the data has changed.
 */
package com.example.qiwan.sdk.base.widgets.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    /**
     * DataSetObservable throws when an observer is null or already registered; the catch prints
     * that error instead of passing it on to the caller.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try{
            mObservable.unregisterObserver(observer);
        } catch(Throwable e){
            e.printStackTrace();
        }
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }



}
