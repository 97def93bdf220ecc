/*
 * Models SDK errors as a code string, an optional category and an optional chain of underlying
 * exceptions. The same type also stands for success: code "0" is the none value that isNone
 * checks. Factories build instances, and underlyingException links a cause after construction.
 * getReadableUniqueCode walks the chain to build one hyphen-joined code.
 */
package com.garbelix.sdk.error;

import com.garbelix.util.LogUtils;

/**
 * SDK error: a code string, a category and an optional underlying exception. The "none" exception
 * (code "0") means success.
 */
public class GPCException extends Exception {
    private static final String NONE_CODE = "0";

    private final String code;
    private final String category;
    private GPCException underlying;

    private GPCException(String code, String message, String category, GPCException underlying) {
        super(message);
        // A null code becomes "", which keeps getReadableUniqueCode from starting with "null".
        // Since "" is not "0", such an exception still counts as occurred.
        this.code = code == null ? "" : code;
        this.category = category;
        this.underlying = underlying;
    }

    public static GPCException noneException() {
        // Both category and message are null, so the readable code of none is just "0".
        return new GPCException(NONE_CODE, null, null, null);
    }

    public static GPCException none() {
        return noneException();
    }

    public static GPCException exception(String code) {
        return new GPCException(code, null, null, null);
    }

    public static GPCException exception(String code, String category) {
        return new GPCException(code, null, category, null);
    }

    public static GPCException exception(String code, String message, String category, GPCException underlying) {
        return new GPCException(code, message, category, underlying);
    }

    public boolean isNone() {
        return NONE_CODE.equals(code);
    }

    public boolean isOccurred() {
        return !isNone();
    }

    public String getCode() {
        return code;
    }

    /**
     * The code as a number; -1 when it is not one.
     */
    public int getCodeInteger() {
        // For example, "320105" gives 320105, while "", "abc" and values beyond the int range all
        // give -1.
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getCategory() {
        return category;
    }

    public GPCException getUnderlyingException() {
        return underlying;
    }

    /**
     * Replaces any earlier cause and returns this, which lets a factory call be chained, as
     * GPCExceptionUtils does.
     */
    public GPCException underlyingException(GPCException underlying) {
        this.underlying = underlying;
        return this;
    }

    /**
     * The code chain from this exception down its underlying ones, e.g. "320105-20-5001".
     */
    public String getReadableUniqueCode() {
        // Trace: code "320105" with category "20" and an underlying exception of code "5001"
        // without a category gives "320105-20"+"-"+"5001". A null category adds no segment.
        StringBuilder sb = new StringBuilder(code);
        if (category != null) {
            sb.append('-').append(category);
        }
        if (underlying != null) {
            sb.append('-').append(underlying.getReadableUniqueCode());
        }
        return sb.toString();
    }

    public String printReadableUniqueCode() {
        String readable = getReadableUniqueCode();
        LogUtils.i("GPCException", readable);
        return readable;
    }

    @Override
    public String toString() {
        // A null message is left out of the text, but a null category prints as "category=null".
        return "GPCException{code=" + code + ", category=" + category
                + (getMessage() == null ? "" : ", message=" + getMessage())
                + (underlying == null ? "" : ", underlying=" + underlying) + "}";
    }
}
