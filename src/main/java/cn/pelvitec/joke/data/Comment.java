/*
 * Holds one comment's author, time, text, agree count and a nested list of Comment replies in
 * floors.
 */
package cn.pelvitec.joke.data;

import java.util.ArrayList;

public class Comment {
	public String userId;
	public int ObjectNum;
	public String time;
	public String content;
	public int agreeNum;
	public ArrayList<Comment> floors;
	public String au_id;

}
