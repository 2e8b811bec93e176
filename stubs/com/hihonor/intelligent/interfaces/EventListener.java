// Stand-in for the VoiceKit SDK's EventListener: one result event, or an error code with a message.
package com.hihonor.intelligent.interfaces;

public interface EventListener<T> {
    void onEvent(T result);

    void onError(int code, String message);
}
