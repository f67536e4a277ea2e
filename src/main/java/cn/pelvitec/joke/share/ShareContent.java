package cn.pelvitec.joke.share;

/**
 * What is shared; each target reads the fields it supports.
 */
public class ShareContent {
	public String title;
	public String titleUrl;
	public String shareText;
	/** Network address of the image. */
	public String imageUrl;
	/** Local file of the image. */
	public String imagePath;
	/** Renren's description. */
	public String comment;
	public float latitude;
	public float lontitude;
}
