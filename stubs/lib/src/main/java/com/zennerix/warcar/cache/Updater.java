package com.zennerix.warcar.cache;

/**
 * Stand-in for the maker's warcar cache library: writes values to Redis as JSON.
 */
public interface Updater {

    void updateWithSelector(KeyGenerator key, Object value, int db);

    void updateWithSelector(KeyGenerator key, Object value, int expireTimeInSecond, int db);

    void hupdateWithSelector(KeyGenerator key, String field, Object value, int db);

    void hremoveWithSelector(KeyGenerator key, int db, String[] fields);

    Object getClientOriginal();
}
