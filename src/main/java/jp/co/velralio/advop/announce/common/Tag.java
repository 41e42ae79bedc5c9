/*
 * Holds the prefix that log tags in this package start with.
 */
package jp.co.velralio.advop.announce.common;

public class Tag {
	public static final String PREFIX = "Announce:";
}
