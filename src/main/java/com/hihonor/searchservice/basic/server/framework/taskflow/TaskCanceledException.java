/*
 * Unchecked exception from throwIfCanceled, with the message wrapped as Cancel [message].
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

public class TaskCanceledException  extends RuntimeException {
    public TaskCanceledException(String message) {
        super("Cancel [" + message + "]");
    }

}
