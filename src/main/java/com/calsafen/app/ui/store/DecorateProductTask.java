/*
 * Runnable that clears DecorateProductFragment's goods items. Kind 0 stops there, while every
 * other value then reloads products, so the clear always comes before the reload.
 */
package com.calsafen.app.ui.store;

public final class DecorateProductTask implements Runnable {
    public final int kind;
    public final DecorateProductFragment target;

    public DecorateProductTask(DecorateProductFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.clearGoodsItems();
                return;
            default:
                this.target.clearGoodsItems();
                this.target.reloadProducts();
                return;
        }
    }
}
