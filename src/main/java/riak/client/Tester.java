/*
 * Writes one string value to a Riak cluster and then exits. main calls storeSomething, which gets
 * a started client from getRiakClient; that method reads the comma-separated "nodes" property from
 * riak.properties on the classpath through loadRiakConfig. The value goes to key "my_key" in
 * bucket "my_bucket" under bucket type "default", and the client is shut down after the store
 * whether it succeeds or fails.
 */
package riak.client;

import com.basho.riak.client.api.RiakClient;
import com.basho.riak.client.api.cap.Quorum;
import com.basho.riak.client.api.commands.kv.StoreValue;
import com.basho.riak.client.core.RiakCluster;
import com.basho.riak.client.core.RiakNode;
import com.basho.riak.client.core.query.Location;
import com.basho.riak.client.core.query.Namespace;
import com.basho.riak.client.core.query.RiakObject;
import com.basho.riak.client.core.util.BinaryValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

public class Tester {

    public static void main(String[] args) throws InterruptedException, ExecutionException, IOException {
        Tester tester = new Tester();

        tester.storeSomething();
    }

    private RiakClient getRiakClient() throws IOException {
        Properties clusterProperties = loadRiakConfig();
        String[] clusterIps = clusterProperties.getProperty("nodes").split(",");

        List<String> ipsList = new LinkedList<>();
        for(String ip : clusterIps) {
            ipsList.add(ip);
        }

        RiakNode.Builder builder = new RiakNode.Builder();
        // All nodes share the settings of this one default builder and differ only by address.
        List<RiakNode> riakNodes = RiakNode.Builder.buildNodes(builder, ipsList);

        RiakCluster cluster = new RiakCluster.Builder(riakNodes).build();
        // The cluster must be started before the client can execute commands on it.
        cluster.start();

        return new RiakClient(cluster);
    }

    private Properties loadRiakConfig() throws IOException {
        // If riak.properties is not on the classpath the stream is null, and load then throws
        // instead of returning empty properties.
        try (InputStream clusterPropertiesStream = getClass().getClassLoader().getResourceAsStream("riak.properties")) {
            Properties clusterProperties = new Properties();
            clusterProperties.load(clusterPropertiesStream);
            return clusterProperties;
        }
    }

    public void storeSomething() throws IOException, ExecutionException, InterruptedException {
        // Using this client to talk with the cluster
        RiakClient riakClient = getRiakClient();

        // Namespace is the combination of a Bucket Type and Bucket
        Namespace ns = new Namespace("default", "my_bucket");
        Location location = new Location(ns, "my_key");
        RiakObject riakObject = new RiakObject();
        riakObject.setValue(BinaryValue.create("my_value"));
        StoreValue store = new StoreValue.Builder(riakObject)
                .withLocation(location)
                .withOption(StoreValue.Option.W, new Quorum(3))
                .build();

        // This is a blocking call; it returns once the StoreValue operation has finished
        try {
            riakClient.execute(store);
        } finally {
            // Shutting down in finally stops the cluster's connections even when execute throws.
            riakClient.shutdown();
        }
    }

}
