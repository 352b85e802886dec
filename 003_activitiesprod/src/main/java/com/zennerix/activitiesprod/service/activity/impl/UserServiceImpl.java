/*
 * Keeps each user's set of activity ids in Redis, using a key built from the uid by
 * RedisKeyGenerator and the database index from activity.default.db. getUserActRecord reads the
 * stored list into a set, and saveUserActRecord writes a set with an expiry from the seconds left
 * in the day. Both methods catch every exception and log it. A failed read returns an empty set,
 * and a failed write returns normally, so callers cannot tell a failure from an empty record.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.service.UserService;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.TypeHelper;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

@Service
public class UserServiceImpl implements UserService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserServiceImpl.class);

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    /**
     * Redis database index passed as the selector to every fetch and update in this class.
     */
    @Value("${activity.default.db}")
    private int activityDb;

    @Override
    public Set<Long> getUserActRecord(String uid) {
        try {
            KeyGenerator userActKey = RedisKeyGenerator.Activity.getUserActRecord(uid);
            List<Long> actIds = fetcher.fetchListWithSelector(userActKey, Long.class, activityDb);
            // A missing list becomes an empty set, and duplicate ids collapse into one entry.
            return actIds != null ? Sets.newHashSet(actIds) : Sets.newHashSet();
        } catch (Exception e) {
            LOGGER.error("获取用户活动参与记录ERROR", e);
        }
        // Reached only after an exception, so callers see an error the same way as a user with no
        // record.
        return new HashSet<Long>();
    }

    @Override
    public void saveUserActRecord(String uid, Set<Long> record) {
        try {
            KeyGenerator userActKey = RedisKeyGenerator.Activity.getUserActRecord(uid);
            // The expiry argument is DateHelper's remaining seconds of today, converted to int by
            // TypeHelper.
            updater.updateWithSelector(userActKey, record, TypeHelper.castToInt(DateHelper.getRemainSecondsOfToday()), activityDb);
        } catch (Exception e) {
            LOGGER.error("保存用户活动参与记录ERROR", e);
        }
    }

}
