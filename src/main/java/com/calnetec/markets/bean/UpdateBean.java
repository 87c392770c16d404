/*
 * Wraps the update reply and exposes just its data object.
 */
package com.calnetec.markets.bean;

public class UpdateBean {

    private Update data;

    public Update getData() {
        return data;
    }
}
