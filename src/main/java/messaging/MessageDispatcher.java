package messaging;

import com.google.firebase.messaging.t_2;

import java.util.concurrent.Executor;

/**
 * Delivers messages to listeners registered through subscribe.
 */
public interface MessageDispatcher {

    void subscribe(Executor executor, MessageListener listener);

    void dispatch(t_2 message);
}
