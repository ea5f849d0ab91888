package com.quatefen.piko.models;

/**
 * Plain mutable triple whose fields are public, like DataTuple.
 */
public class DataTriple<T1, T2, T3> {
    /**
     * No equals or hashCode: triples compare by identity.
     */
    public T1 a;
    public T2 b;
    public T3 c;

    public DataTriple(T1 a, T2 b, T3 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
