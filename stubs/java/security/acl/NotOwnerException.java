/*
 * Stand-in for java.security.acl.NotOwnerException, which Android still has and the JDK removed in Java 14.
 * Patched into java.base at build and test time (--patch-module), so that the voicekit LogUtil classes compile and run.
 */
package java.security.acl;

public class NotOwnerException extends Exception {
    private static final long serialVersionUID = -5555597911163362399L;

    public NotOwnerException() {
    }
}
