/*
 * Runs a raw aggregate command, given as JSON text, through the injected MongoTemplate and returns
 * every result row as one in-memory list. It reads the first batch from the command reply, then
 * calls getMore until the server reports cursor id 0. The command text must carry an "aggregate"
 * field naming the collection, because getMore reuses it.
 */
package com.zennerix.activitiesprod.dal.mongo.dao;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;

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
     * 执行聚合命令（补上 MongoDB 3.6+ 必需的 cursor），返回全部结果行
     */
    @SuppressWarnings("unchecked")
    public Iterable<DBObject> commandResult(String command) {
        DBObject aggregate = (DBObject) JSON.parse(command);
        aggregate.put("cursor", new BasicDBObject());
        CommandResult result = mongoTemplate.executeCommand(aggregate);
        // Fails on a command error before any cursor field is read.
        result.throwOnError();
        DBObject cursor = (DBObject) result.get("cursor");
        // Copied into a new ArrayList so that later batches can be appended to it.
        List<DBObject> rows = new ArrayList<>((List<DBObject>) cursor.get("firstBatch"));
        // 首批之后的行用 getMore 取完
        while (0L != ((Number) cursor.get("id")).longValue()) {
            // getMore needs the collection name, taken here from the aggregate field of the parsed
            // command, and returns its rows under nextBatch instead of firstBatch.
            result = mongoTemplate.executeCommand(new BasicDBObject("getMore", cursor.get("id")).append("collection", aggregate.get("aggregate")));
            result.throwOnError();
            cursor = (DBObject) result.get("cursor");
            rows.addAll((List<DBObject>) cursor.get("nextBatch"));
        }
        return rows;
    }
}
