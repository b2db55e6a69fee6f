/*
 * Defers one of three single-string calls, on AppHomeFragment or its WebAppInterface, behind a
 * Runnable chosen by kind.
 */
package com.calsafen.app.ui.home;

public final class AppHomeTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String argument;

    /**
     * Arguments arrive as kind, argument, target. The target must be an AppHomeFragment for kinds
     * 0 and 1 and a WebAppInterface otherwise.
     */
    public AppHomeTask(int kind, String argument, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AppHomeFragment) this.target).loadFallbackUrl(this.argument);
                return;
            case 1:
                ((AppHomeFragment) this.target).retryLoadWithFallback(this.argument);
                return;
            // Every kind above 1 ends up here and passes null as the first argument.
            default:
                ((AppHomeFragment.WebAppInterface) this.target).handleMiniProgramNavigation(null, this.argument);
                return;
        }
    }
}
