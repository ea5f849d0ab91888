/*
 * Holds two values of independent types in public, reassignable fields.
 */
package com.quatefen.piko.models;

public class DataTuple<T1, T2> {
    public T1 a;
    public T2 b;

    public DataTuple(T1 a, T2 b) {
        this.a = a;
        this.b = b;
    }
}
