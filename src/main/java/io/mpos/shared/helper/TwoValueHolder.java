/*
 * Holds two values of independent types, fixed at construction; either value may be null.
 */
package io.mpos.shared.helper;

/**
 * A pair of values.
 */
public class TwoValueHolder<F, S> {

    private final F mFirst;
    private final S mSecond;

    public TwoValueHolder(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    public F getFirst() {
        return mFirst;
    }

    public S getSecond() {
        return mSecond;
    }
}
