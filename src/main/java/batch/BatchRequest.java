/*
 * Gathers HTTP requests for one batch. Each queue call checks its four arguments and appends an
 * entry built from them to the requests list in call order, then returns the same BatchRequest so
 * calls chain.
 */
package batch;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Sleeper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class BatchRequest
{
    /**
     * Entry type created by queue for each request; its type parameters tie the callback's types
     * to the response and error classes passed with it.
     */
    static class RequestEntry<T, E>
    {

        RequestEntry(BatchCallback<T, E> callback, Class<T> responseClass, Class<E> errorClass, HttpRequest request)
        {
        }
    }


    static
    {
        Logger.getLogger(BatchRequest.class.getName());
    }

    /**
     * Entries in the order queue added them; the list starts empty in the constructor and is an
     * unsynchronized ArrayList.
     */
    List<RequestEntry<?, ?>> requests;

    @Deprecated
    public BatchRequest(HttpTransport transport, HttpRequestInitializer initializer)
    {
        new GenericUrl("https://www.googleapis.com/batch");
        requests = new ArrayList<>();
        Sleeper defaultInstance = Sleeper.DEFAULT;
        // A null initializer takes the createRequestFactory() path; otherwise the initializer is
        // passed to createRequestFactory(initializer).
        if(initializer == null)
            transport.createRequestFactory();
        else
            transport.createRequestFactory(initializer);
    }

    /**
     * Each argument goes through Preconditions.checkNotNull before the entry is added. Returns this, so queue calls can
     * be chained.
     */
    public <T, E> BatchRequest queue(HttpRequest request, Class<T> responseClass, Class<E> errorClass, BatchCallback<T, E> callback)
    {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(callback);
        Preconditions.checkNotNull(responseClass);
        Preconditions.checkNotNull(errorClass);
        requests.add(new RequestEntry<>(callback, responseClass, errorClass, request));
        return this;
    }

    public BatchRequest setBatchUrl(GenericUrl batchUrl)
    {
        return this;
    }

   
}
