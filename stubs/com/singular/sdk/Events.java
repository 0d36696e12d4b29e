// Stand-in for the attribution service's standard event names.
package com.singular.sdk;

public enum Events {
    sngEcommercePurchase
}
