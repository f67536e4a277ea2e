/*
 * Holds one joke item's text, images, votes, author and share data; when isAds is set, the item is
 * a placeholder entry with no content.
 */
package cn.pelvitec.joke.data;

import android.util.Log;

import cn.pelvitec.joke.util.DateUtil;

import java.util.List;

public class JokeSimpleData extends BasicJokeInfo{
	final String TAG = JokeSimpleData.class.getSimpleName();

	private static final long serialVersionUID = 6145615854721112506L;
	public String content;
	public String words;
	public List<String> imgList;
	public int w;
	public int h;
	public int voteUp;
	public int voteDown;
	public String auId;
	public String uName;
	public String uid;
	public String time;
	public boolean isDing;
	public boolean isCai;
	public boolean isReward;
	public String blogId;
	public String shareurl;
	public boolean isAds = false;
	
	/**
	 * Text and URL fields start empty and the numbers start at zero, while imgList, words and the
	 * user fields stay null.
	 */
	public JokeSimpleData(){
		
		w = 0;
		h = 0;
		voteUp = 0;
		voteDown = 0;
		blogId = "";
		shareurl ="";
		time = "";
		content = "";
	}
	
	public long getTimeSort() {
		return DateUtil.getLongFromDate(time, DateUtil.DATE_TYPE_LONG);
	}
	
	public String getImageList() {
		String imglistString = "";
		// Joins the URLs with commas, so [a, b] gives "a,b"; a null or empty list gives an empty
		// string.
		if (imgList != null && imgList.size() != 0) {
			for (int i = 0; i < imgList.size(); i++) {
				String imgUrl = imgList.get(i);
				imglistString += ((i == 0)?"":",") + imgUrl;
			}
		}
		Log.d(TAG, "imgString is :" + imglistString);
		return imglistString;
	}
}
