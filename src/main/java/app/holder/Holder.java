/*
 * Interface whose implicit static final field holds one shared HolderImpl instance for every user.
 */
package app.holder;

    public interface Holder {
        // 默认共享实例
        HolderImpl instance = new HolderImpl();
    }
