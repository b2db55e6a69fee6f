/*
 * Abstract base exposing one shared DerivedHolder instance, created when the class initializes.
 */
package app.holder;

    public abstract class BaseHolder {
        public static final DerivedHolder instance = new DerivedHolder();
    }
