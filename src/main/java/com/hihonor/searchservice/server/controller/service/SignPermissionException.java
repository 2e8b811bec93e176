/*
 * A PermissionException subtype that only passes its message up.
 */
package com.hihonor.searchservice.server.controller.service;

import com.hihonor.searchservice.common.exception.PermissionException;

public class SignPermissionException extends PermissionException {
    public SignPermissionException(String msg) {
        super(msg);
    }
}
