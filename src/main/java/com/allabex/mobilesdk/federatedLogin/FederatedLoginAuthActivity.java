/*
 * A static flag with a setter and a getter; the private constructor keeps the class from being
 * instantiated.
 */
package com.allabex.mobilesdk.federatedLogin;

/**
 * The federated (Google) sign-in screen's test switch. This build routes Google sign-in to SessionBridge, so
 * nothing here reads it.
 */
public final class FederatedLoginAuthActivity {
    /**
     * volatile, so a write on one thread is seen by readers on other threads.
     */
    private static volatile boolean triggerDoBScopeFailure;

    private FederatedLoginAuthActivity() {}

    public static void setTriggerDoBScopeFailure(boolean enable) { triggerDoBScopeFailure = enable; }

    public static boolean isTriggerDoBScopeFailure() { return triggerDoBScopeFailure; }
}
