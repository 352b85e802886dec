package com.zennerix.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for MongoDB (not in Debian): an in-memory mongo-java-server on 127.0.0.1.
 * Run: java -cp ... com.zennerix.stubs.MongoStandIn [PORT, default 27017]
 */
public final class MongoStandIn {

    private MongoStandIn() {
    }

    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
    }
}
