package com.zennerix.warcar.cache;

/**
 * Stand-in for the maker's warcar cache library: the value a missing counter starts from.
 */
public interface DefaultValTrackable {

    long getDefaultVal();
}
