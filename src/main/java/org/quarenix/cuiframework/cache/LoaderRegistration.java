/*
 * Record linking an item class to its loader class and pool size.
 */
package org.quarenix.cuiframework.cache;

class LoaderRegistration {
    Class requestType;
    Class loaderType;
    int concurrency;
}
