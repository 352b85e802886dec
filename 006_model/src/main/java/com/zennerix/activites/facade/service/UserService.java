/*
 * Reads and writes one user's set of activity ids, keyed by uid; save takes the whole set at once.
 */
package com.zennerix.activites.facade.service;

import java.util.Set;

/**
 * 用户当日活动参与记录
 */
public interface UserService {

    Set<Long> getUserActRecord(String uid);

    void saveUserActRecord(String uid, Set<Long> record);
}
