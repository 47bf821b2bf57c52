/*
 * An empty marker type; only its class carries meaning to whoever receives it.
 */
package com.mirebex.yqcaibaodian.model.event;

public class TabRefreshCompletedEvent {
}
