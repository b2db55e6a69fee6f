/*
 * An empty class with no fields or methods.
 */
package data.holder;

public class ResultCallback {}
