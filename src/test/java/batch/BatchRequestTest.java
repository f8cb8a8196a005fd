/*
 * Checks that BatchRequest.queue returns the same batch so calls can be chained, and that it
 * rejects a null request or a null callback. A MockHttpTransport builds the GET request, so
 * nothing reaches the network and the batch is never executed.
 */
package batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.testing.http.MockHttpTransport;

import org.junit.Test;

public class BatchRequestTest {

    @Test
    public void queueAddsEachRequestAndRefusesNull() throws Exception {
        MockHttpTransport transport = new MockHttpTransport();
        HttpRequest request = transport.createRequestFactory().buildGetRequest(new GenericUrl("https://example.com/v"));
        BatchCallback<String, String> callback = new BatchCallback<String, String>() { };
        BatchRequest batch = new BatchRequest(transport, null);

        assertSame(batch, batch.queue(request, String.class, String.class, callback)
                .queue(request, String.class, String.class, callback));
        assertEquals(2, batch.requests.size());
        // After both failing calls the count is still 2, so the null checks run before anything is
        // added to requests.
        assertThrows(NullPointerException.class, () -> batch.queue(null, String.class, String.class, callback));
        assertThrows(NullPointerException.class, () -> batch.queue(request, String.class, String.class, null));
        assertEquals(2, batch.requests.size());
    }
}
