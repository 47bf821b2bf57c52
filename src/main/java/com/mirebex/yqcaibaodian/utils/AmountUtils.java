package com.mirebex.yqcaibaodian.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Money amounts as the draw detail shows them.
 */
public class AmountUtils {

    /**
     * Groups the integer part by thousands ("123456789.5" becomes "123,456,789.50"). Empty text
     * gives "0"; text that is not a number is returned as it is.
     */
    public static String moneyFormat(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(amount.trim().replace(",", ""));
            return new DecimalFormat(value.scale() > 0 ? "#,##0.00" : "#,##0").format(value);
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
