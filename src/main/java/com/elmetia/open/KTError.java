/*
 * Wraps a code and a description in the SDK's public error type, passing both to LanvotecError
 * unchanged.
 */
package com.elmetia.open;

import com.lanvotec.error.LanvotecError;

/**
 * The SDK's public error: what a failed request or action hands to its caller.
 */
public class KTError extends LanvotecError {
    public KTError(int code, String description) {
        super(code, description);
    }
}
