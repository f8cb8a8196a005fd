package batch;

import com.google.api.client.util.v_2;
import com.google.api.client.util.x_2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import w3.h_2;
import w3.p_2;
import w3.r_2;
import w3.w_2;

public final class BatchRequest
{
    static class RequestEntry<T, E>
    {

        RequestEntry(BatchCallback<T, E> batchcallback, Class<T> class1, Class<E> class2, p_2 request)
        {
        }
    }


    static
    {
        Logger.getLogger(BatchRequest.class.getName());
    }

    List<RequestEntry<?, ?>> requests;

    @Deprecated
    public BatchRequest(w_2 reqfactory, r_2 initializer)
    {
        new h_2("https://www.googleapis.com/batch");
        // Entries are kept in the order they are queued.
        requests = new ArrayList<>();
        x_2 defaultInstance = x_2.a;
        // A null initializer takes the c() path; otherwise the initializer is passed to d().
        if(initializer == null)
            reqfactory.c();
        else
            reqfactory.d(initializer);
    }

    /**
     * Each argument goes through v_2.d before the entry is added. Returns this, so queue calls can
     * be chained.
     */
    public <T, E> BatchRequest queue(p_2 request, Class<T> responseClass, Class<E> errorClass, BatchCallback<T, E> callback)
    {
        v_2.d(request);
        v_2.d(callback);
        v_2.d(responseClass);
        v_2.d(errorClass);
        requests.add(new RequestEntry<>(callback, responseClass, errorClass, request));
        return this;
    }

    public BatchRequest setBatchUrl(h_2 batchurl)
    {
        return this;
    }

   
}
