/*
 * Empty final subclass of BaseHolder, used only as BaseHolder's shared static instance.
 */
package app.holder;

    public final class DerivedHolder extends BaseHolder {
    }
