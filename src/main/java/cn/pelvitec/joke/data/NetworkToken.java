/*
 * Holds one global session token string, which is empty until assigned.
 */
package cn.pelvitec.joke.data;

public class NetworkToken {
	public static String bduss = "";
}
