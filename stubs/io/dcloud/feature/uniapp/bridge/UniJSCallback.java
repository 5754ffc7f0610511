// Stand-in for the uni-app SDK (the host program that loads this module; no registry here serves it).
package io.dcloud.feature.uniapp.bridge;

/**
 * The page's callback: invoke answers once, invokeAndKeepAlive answers and keeps the callback for more.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
