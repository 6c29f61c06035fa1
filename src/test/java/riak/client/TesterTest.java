package riak.client;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TesterTest {

    @Test
    public void storesMyValueIntoTheNode() throws Exception {
        // The replacement node lies in stubs/, in the unnamed package, so it is reached by name
        Class<?> stub = Class.forName("RiakStub");
        stub.getMethod("main", String[].class).invoke(null, (Object) new String[0]);

        Tester.main(new String[0]);

        Map<?, ?> stored = (Map<?, ?>) stub.getField("STORED").get(null);
        assertEquals("my_value", stored.get("default/my_bucket/my_key"));
    }
}
