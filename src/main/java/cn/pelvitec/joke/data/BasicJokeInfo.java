/*
 * Serializable base class for joke items; it holds only the numeric id.
 */
package cn.pelvitec.joke.data;

import java.io.Serializable;

public class BasicJokeInfo implements Serializable{
	private static final long serialVersionUID = 1272009565314423107L;
	public int id;

}
