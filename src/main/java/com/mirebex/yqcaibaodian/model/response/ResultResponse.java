package com.mirebex.yqcaibaodian.model.response;

/**
 * A reply wrapping one payload. data may be null, e.g. when message reports an error.
 */
public class ResultResponse<T> {

    public String message;
    public T data;
}
