/*
 * Holds one showapi draw as Gson parses it. Every value is kept as a raw string with no checking,
 * so splitting openCode and time into parts is left to whoever reads them.
 */
package com.mirebex.yqcaibaodian.model.entity.kaijiang;

import java.io.Serializable;

/**
 * One showapi draw. openCode separates the special numbers with "+"; time is "date time".
 */
public class Lottery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    private String expect;
    private String openCode;
    private String time;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getExpect() {
        return expect;
    }

    public String getOpenCode() {
        return openCode;
    }

    public String getTime() {
        return time;
    }
}
