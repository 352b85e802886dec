package com.zennerix.warcar.cache;

/**
 * Stand-in for the maker's warcar cache library: loads a value on a cache miss.
 */
public interface DataExtractor<T> {

    T extract();
}
