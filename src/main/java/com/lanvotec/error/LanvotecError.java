/*
 * Carries an error code and a description in public, mutable fields.
 */
package com.lanvotec.error;

/**
 * The foundation's error value: a numeric code and a readable description. The SDK's public error
 * (KTError) extends it, so failure data can always be read as a LanvotecError.
 */
public class LanvotecError
{
    public int code;
    public String description;

    public LanvotecError(int code, String description)
    {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString()
    {
        // Code 5 with description "x" prints {code=5,description=x}; a null description prints as
        // null.
        return "{code=" + code + ",description=" + description + "}";
    }
}
