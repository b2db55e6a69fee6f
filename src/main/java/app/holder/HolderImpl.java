/*
 * Empty final implementation of Holder, instantiated once as Holder's shared constant.
 */
package app.holder;

    public final class HolderImpl implements Holder {
    }
