package com.zennerix.activitiesprod.dal.mongo.dao;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

/**
 * 埋点统计（MongoDB）
 */
@Repository
public class PopupConutDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * 执行聚合命令（补上 MongoDB 3.6+ 必需的 cursor），返回结果行
     */
    @SuppressWarnings("unchecked")
    public Iterable<DBObject> commandResult(String command) {
        DBObject aggregate = (DBObject) JSON.parse(command);
        aggregate.put("cursor", new BasicDBObject());
        CommandResult result = mongoTemplate.executeCommand(aggregate);
        result.throwOnError();
        return (Iterable<DBObject>) ((DBObject) result.get("cursor")).get("firstBatch");
    }
}
