/*
 * Empty interface that declares no methods or constants, so implementing it adds no behaviour.
 */
package com.zennerix.activitiesprod.api.material.remote.commons;

public interface CacheSync {
}
