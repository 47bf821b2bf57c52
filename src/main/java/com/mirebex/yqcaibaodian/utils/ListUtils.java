/*
 * Treats a null list or a list with no elements as empty.
 */
package com.mirebex.yqcaibaodian.utils;

import java.util.List;

public class ListUtils {
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(List list){
		if(list == null || list.size() == 0){
			return true;
		}
		return false;
	}
}
