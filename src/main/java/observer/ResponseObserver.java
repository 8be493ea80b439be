package observer;

import com.yx.basic.common.rx.NextObserver;

/**
 * The observer of a server request.
 */
public class ResponseObserver<T> extends NextObserver<T> {
}
