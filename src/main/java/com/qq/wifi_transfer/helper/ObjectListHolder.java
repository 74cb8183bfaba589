/*
 * Hands one list from a put call to a later take call. It keeps at most one list, under key 1: put
 * replaces it and take removes it, so a second take returns null.
 */
package com.qq.wifi_transfer.helper;

import android.util.SparseArray;

import java.util.List;

public final class ObjectListHolder {

    private SparseArray<List<? extends Object>> values;

    public ObjectListHolder() {
        values = new SparseArray<List<? extends Object>>();
    }

    public final void put(List<? extends Object> object) {
        values.put(1, object);
    }

    public final List<? extends Object> take() {
        List<? extends Object> object = values.get(1);
        values.delete(1);

        return object;
    }

}
